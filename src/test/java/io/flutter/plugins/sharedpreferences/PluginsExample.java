/*
 * An engine with an id and one without show how keys are derived. Two channels share one handler,
 * and the listener prints each event under its channel name. The options line prints the mask
 * constructor and the copy constructor side by side.
 */
package io.flutter.plugins.sharedpreferences;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugins.videoplayer.MessagesPigeonEventSink;
import io.flutter.plugins.videoplayer.VideoEventsEventChannel;
import io.flutter.plugins.videoplayer.VideoEventsStreamHandler;
import io.flutter.plugins.videoplayer.VideoPlayerOptions;

import org.junit.Test;

/**
 * Plays the plugin code that calls the engine keys, the video events channel and the player
 * options, and prints what they give.
 */
public class PluginsExample {
    /**
     * Base channel name; a channel built with a suffix listens on this name plus a dot and the
     * suffix.
     */
    static final String VIDEO_EVENTS = "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents";

    @Test
    public void run() {
        FlutterEngine withId = new FlutterEngine();
        FlutterEngine withoutId = new FlutterEngine(0L);
        // For each engine, the engine and its binding print the same key, a negative one when the
        // id is 0, as EngineKeysTest asserts.
        for (FlutterEngine engine : new FlutterEngine[] {withId, withoutId}) {
            FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(engine);
            System.out.println("engine id " + engine.getEngineId()
                    + ": keys " + MessagesPigeonEngineKeys.INSTANCE.keyOf(engine)
                    + " / " + MessagesPigeonEngineKeys.INSTANCE.keyOf(binding)
                    + ", async keys " + MessagesAsyncPigeonEngineKeys.INSTANCE.keyOf(engine)
                    + " / " + MessagesAsyncPigeonEngineKeys.INSTANCE.keyOf(binding));
        }

        BinaryMessenger messenger = withId.getDartExecutor();
        // Sends a fixed event, then echoes the listen arguments, then ends the stream, so each
        // listen prints three lines.
        VideoEventsStreamHandler handler = new VideoEventsStreamHandler() {
            @Override
            public void onListen(Object arguments, MessagesPigeonEventSink<Object> sink) {
                sink.success("initialized");
                sink.success(arguments);
                sink.endOfStream();
            }

            @Override
            public void onCancel(Object arguments) {
            }
        };
        new VideoEventsEventChannel(messenger, "player1").setStreamHandler(handler);
        // Mask 2 drops the suffix, as VideoPlayerTest shows, so this channel answers on the bare
        // base name.
        new VideoEventsEventChannel(messenger, "player2", 2, null).setStreamHandler(handler);
        // One listen per registered name: the suffixed player1 name and the bare name that player2
        // took.
        for (String name : new String[] {VIDEO_EVENTS + ".player1", VIDEO_EVENTS}) {
            messenger.dartListen(name, "position 0", new EventChannel.EventSink() {
                @Override
                public void success(Object event) {
                    System.out.println(name + ": " + event);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    System.out.println(name + ": error " + errorCode);
                }

                @Override
                public void endOfStream() {
                    System.out.println(name + ": end");
                }
            });
        }

        // Mask 0 keeps both given values and mask 3 resets both, as VideoPlayerTest asserts; the
        // printout shows what mask 1 gives.
        VideoPlayerOptions options = new VideoPlayerOptions(true, 5000L, 1, null);
        VideoPlayerOptions copy = new VideoPlayerOptions(options);
        System.out.println("options: mixWithOthers " + options.mixWithOthers + ", backBufferDurationMs "
                + options.backBufferDurationMs + "; copy: " + copy.mixWithOthers + ", " + copy.backBufferDurationMs);
    }
}
