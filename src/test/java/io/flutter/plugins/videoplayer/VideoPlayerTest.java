/*
 * Drives the video events channel through a Dart-side listener and checks the options' mask and
 * copy constructors. The handler and the listener both append to one log, so each assertion sees
 * the full order of listen, events, error, end and cancel.
 */
package io.flutter.plugins.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class VideoPlayerTest {
    static final String VIDEO_EVENTS = "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents";

    /**
     * Each test gets a new engine and so a fresh messenger, with no handlers left over from other
     * tests.
     */
    private final BinaryMessenger messenger = new FlutterEngine().getDartExecutor();
    private final List<String> log = new ArrayList<>();

    /**
     * Answers every listen with one event, one error and an end of stream, logging the listen and
     * cancel arguments.
     */
    private final VideoEventsStreamHandler handler = new VideoEventsStreamHandler() {
        @Override
        public void onListen(Object arguments, MessagesPigeonEventSink<Object> sink) {
            log.add("listen " + arguments);
            sink.success("initialized");
            sink.error("bad", "broken", null);
            sink.endOfStream();
        }

        @Override
        public void onCancel(Object arguments) {
            log.add("cancel " + arguments);
        }
    };

    private final EventChannel.EventSink listener = new EventChannel.EventSink() {
        @Override
        public void success(Object event) {
            log.add("event " + event);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            log.add("error " + errorCode + " " + errorMessage);
        }

        @Override
        public void endOfStream() {
            log.add("end");
        }
    };

    @Test
    public void dartListenAndCancelReachTheHandlerUnderTheChannelName() {
        VideoEventsEventChannel channel = new VideoEventsEventChannel(messenger, "abc");
        channel.setStreamHandler(handler);
        // The channel was registered under the suffixed name, so a listen on the bare name reaches
        // no handler and logs nothing.
        messenger.dartListen(VIDEO_EVENTS, 1, listener);
        assertTrue(log.isEmpty());

        messenger.dartListen(VIDEO_EVENTS + ".abc", 1, listener);
        messenger.dartCancel(VIDEO_EVENTS + ".abc", 2);
        // The handler's three sink calls reach the listener in order, and the cancel argument 2
        // reaches onCancel.
        assertEquals(List.of("listen 1", "event initialized", "error bad broken", "end", "cancel 2"), log);

        log.clear();
        // A null handler unregisters the channel, so a later listen logs nothing.
        channel.setStreamHandler(null);
        messenger.dartListen(VIDEO_EVENTS + ".abc", 1, listener);
        assertTrue(log.isEmpty());
    }

    @Test
    public void defaultsMaskDropsTheSuffix() {
        // Mask 2 with a null marker selects the defaults constructor, which drops the suffix, so
        // the bare name reaches the handler.
        new VideoEventsEventChannel(messenger, "abc", 2, null).setStreamHandler(handler);
        messenger.dartListen(VIDEO_EVENTS, 1, listener);
        assertEquals("listen 1", log.get(0));
    }

    @Test
    public void optionsMaskResetsFieldsToDefaultsAndCopyKeepsThem() {
        VideoPlayerOptions given = new VideoPlayerOptions(true, 5000L, 0, null);
        VideoPlayerOptions copy = new VideoPlayerOptions(given);
        assertTrue(copy.mixWithOthers);
        assertEquals(Long.valueOf(5000L), copy.backBufferDurationMs);

        // Mask 3 resets both fields despite the given values: mixWithOthers to false and
        // backBufferDurationMs to null.
        VideoPlayerOptions defaults = new VideoPlayerOptions(true, 5000L, 3, null);
        assertFalse(defaults.mixWithOthers);
        assertNull(defaults.backBufferDurationMs);
    }
}
