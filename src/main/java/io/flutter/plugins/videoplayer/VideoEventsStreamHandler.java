package io.flutter.plugins.videoplayer;

/**
 * Implemented by the plugin to serve the video events stream: it is told when the Dart side
 * listens, with the sink for its events, and when it cancels.
 */
public interface VideoEventsStreamHandler {
    void onListen(Object arguments, MessagesPigeonEventSink<Object> sink);

    void onCancel(Object arguments);
}
