/*
 * Stand-in for io.flutter.plugin.common.MethodChannel. setMethodCallHandler registers the
 * platform's handler for calls that Dart makes on this channel; the stand-in engine
 * (DartExecutor.invokeFromDart) hands each call to it. invokeMethod calls Dart: it reaches the
 * Dart-side handler registered on the DartExecutor for this channel, or answers notImplemented
 * when Dart has none.
 */
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public class MethodChannel {
    /** The answer to one call: exactly one of the three methods is called. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** The platform's handler of the calls Dart makes. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        ((DartExecutor) messenger).setMethodCallHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        ((DartExecutor) messenger).invokeOnDart(name, new MethodCall(method, arguments), callback);
    }
}
