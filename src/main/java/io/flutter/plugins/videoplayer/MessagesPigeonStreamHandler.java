package io.flutter.plugins.videoplayer;

import io.flutter.plugin.common.EventChannel;

/**
 * Passes the channel's listen and cancel on to the plugin's handler, wrapping the sink.
 */
final class MessagesPigeonStreamHandler<T> implements EventChannel.StreamHandler {
    private final VideoEventsStreamHandler wrapper;

    MessagesPigeonStreamHandler(VideoEventsStreamHandler wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        wrapper.onListen(arguments, new MessagesPigeonEventSink<>(events));
    }

    @Override
    public void onCancel(Object arguments) {
        wrapper.onCancel(arguments);
    }
}
