/*
 * The messenger of an engine (stand-in for the engine's binary messenger, at the level of method
 * calls): the platform side registers a handler per channel name, and the engine's code side (the
 * Dart program, not in this repository) reaches it through dispatch. Calls from the platform side
 * go to the handler that the code side registered with setCodeHandler; without one they are
 * answered notImplemented, as an engine does when nothing listens.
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

    /** Sets (or with null removes) the code-side handler of a channel. */
    public void setCodeHandler(String channel, CallHandler handler) {
        if (handler == null) {
            codeHandlers.remove(channel);
        } else {
            codeHandlers.put(channel, handler);
        }
    }

    /** A call from the code side to the platform handler of channel. */
    public void dispatch(String channel, CallTable call, BackgroundPass reply) {
        deliver(handlers.get(channel), call, reply);
    }

    /** A call from the platform side to the code side of channel. */
    public void send(String channel, CallTable call, BackgroundPass reply) {
        deliver(codeHandlers.get(channel), call, reply);
    }

    /** Drops every handler; later calls are answered notImplemented. */
    public void clear() {
        handlers.clear();
        codeHandlers.clear();
    }

    private static void deliver(CallHandler handler, CallTable call, BackgroundPass reply) {
        BackgroundPass answer = reply != null ? reply : NO_REPLY;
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
    private static final BackgroundPass NO_REPLY = new BackgroundPass() {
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
