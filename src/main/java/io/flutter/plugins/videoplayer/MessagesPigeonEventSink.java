/*
 * Wraps an untyped event channel sink so senders pass values of type T; success, error and end of
 * stream each forward straight to the wrapped sink, with no checks or buffering.
 */
package io.flutter.plugins.videoplayer;

import io.flutter.plugin.common.EventChannel;

/**
 * Typed view of an event channel's sink.
 */
public final class MessagesPigeonEventSink<T> {
    private final EventChannel.EventSink sink;

    public MessagesPigeonEventSink(EventChannel.EventSink sink) {
        this.sink = sink;
    }

    public void success(T value) {
        sink.success(value);
    }

    public void error(String errorCode, String errorMessage, Object errorDetails) {
        sink.error(errorCode, errorMessage, errorDetails);
    }

    public void endOfStream() {
        sink.endOfStream();
    }
}
