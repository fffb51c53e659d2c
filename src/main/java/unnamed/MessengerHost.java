/*
 * The messenger of an engine (stand-in for the engine's binary messenger, at the level of method
 * calls): the platform side registers a handler per channel name for the engine's code side (the
 * Dart program, not in this repository). Calls from the platform side go to the handler that the
 * code side registered; without one they are answered notImplemented, as an engine does when
 * nothing listens.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public class MessengerHost {
    /** Platform-side handlers, by channel name. */
    public final ConcurrentHashMap<String, CallHandler> handlers = new ConcurrentHashMap<>();
    /** Code-side handlers, by channel name. */
    public final ConcurrentHashMap<String, CallHandler> codeHandlers = new ConcurrentHashMap<>();

    /** Sets (or with null removes) the platform-side handler of a channel. */
    public void setHandler(String channel, CallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A call from the platform side to the code side of channel. */
    public void send(String channel, CallTable call, MethodReply reply) {
        deliver(codeHandlers.get(channel), call, reply);
    }

    /** Drops every handler; later calls are answered notImplemented. */
    public void clear() {
        handlers.clear();
        codeHandlers.clear();
    }

    private static void deliver(CallHandler handler, CallTable call, MethodReply reply) {
        MethodReply answer = reply != null ? reply : NO_REPLY;
        if (handler == null) {
            answer.notImplemented();
            return;
        }
        try {
            handler.onCall(call, answer);
        } catch (RuntimeException e) {
            answer.error("error", e.getMessage(), null);
        }
    }

    /** Stands for a caller that wants no answer. */
    private static final MethodReply NO_REPLY = new MethodReply() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String code, String message, Object details) {
        }

        @Override
        public void notImplemented() {
        }
    };
}
