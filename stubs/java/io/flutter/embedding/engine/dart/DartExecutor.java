/*
 * Stand-in for io.flutter.embedding.engine.dart.DartExecutor, the engine's Dart side and its
 * channel messenger. No Dart code runs here: what Dart would do is done through the methods of
 * this class. invokeFromDart makes a call on a method channel (handed to the platform's handler),
 * and setDartHandler gives the handler that answers the platform's calls to Dart (invokeMethod);
 * without one those answer notImplemented.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final ConcurrentHashMap<String, MethodChannel.MethodCallHandler> platformHandlers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    /** Dart's side of a channel: the handler of the platform's calls to Dart. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** Dart calls method on channel; an unhandled channel answers notImplemented. */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    /** The platform calls Dart. */
    public void invokeOnDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, result != null ? result : new MethodChannel.Result() {
                @Override
                public void success(Object value) {
                }

                @Override
                public void error(String code, String message, Object details) {
                }

                @Override
                public void notImplemented() {
                }
            });
        } else if (result != null) {
            result.notImplemented();
        }
    }
}
