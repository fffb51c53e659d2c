/*
 * Answers the method calls that arrive on a channel. The channel calls onCall; a handler written
 * against the handleCallback name gets the call there, and one written against onMethodCall gets
 * it as a (method, arguments) pair. A handler that answers none of them replies notImplemented.
 */
package unnamed;

public interface CallHandler {
    default void onCall(CallTable call, MethodReply result) {
        handleCallback(call, result);
    }

    default void handleCallback(CallTable call, MethodReply result) {
        onMethodCall(new PairHolder(call.name, call.arguments), result);
    }

    default void onMethodCall(PairHolder call, MethodResult result) {
        result.notImplemented();
    }
}
