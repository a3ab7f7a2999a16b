/*
 * Wraps an EventChannel that streams video events to Dart. The channel name is a fixed prefix plus
 * an optional suffix, and setStreamHandler either adapts the caller's handler or clears it.
 */
package io.flutter.plugins.videoplayer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import unnamed.ConstructorMarker;

/**
 * Generated class from Pigeon that represents Flutter messages that can be called from Java.
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public final class VideoEventsEventChannel {
    private final EventChannel channel;

    public VideoEventsEventChannel(BinaryMessenger argBinaryMessenger, String messageChannelSuffix) {
        // An empty suffix adds nothing; a suffix of "abc" is appended as ".abc".
        String separatedMessageChannelSuffix = messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "";
        channel = new EventChannel(argBinaryMessenger, "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents" + separatedMessageChannelSuffix, MessagesKt.getMessagesPigeonMethodCodec());
    }

    public void setStreamHandler(VideoEventsStreamHandler handler) {
        MessagesPigeonStreamHandler<?> streamHandler = null;
        // A null handler is passed through as null, which removes any handler registered on the
        // channel.
        if (handler != null) {
            streamHandler = new MessagesPigeonStreamHandler<>(handler);
        }

        channel.setStreamHandler(streamHandler);
    }

    public VideoEventsEventChannel(BinaryMessenger argBinaryMessenger, String messageChannelSuffix, int defaultsMask, ConstructorMarker marker) {
        // When bit 2 of defaultsMask is set, the empty default suffix replaces the passed one. No
        // other bits are read.
        this(argBinaryMessenger, (defaultsMask & 2) != 0 ? "" : messageChannelSuffix);
    }
}
