/*
 * Stand-in for io.flutter.plugin.common.EventChannel: a stream of events from the platform to
 * Dart. setStreamHandler registers the platform's side; when Dart listens (the stand-in engine's
 * DartExecutor.listenFromDart) the handler gets an EventSink that delivers to the listener.
 */
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public final class EventChannel {
    /** Where the platform sends a stream's events. */
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }

    /** The platform's side of a stream: told when Dart starts and stops listening. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        ((DartExecutor) messenger).setStreamHandler(name, handler);
    }
}
