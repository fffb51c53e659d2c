/*
 * Makes synchronous and queued calls into a background service exposed as a ContentProvider. Map
 * arguments are marshalled through BufferEncoder into Bundle payloads, and the reply payload is
 * decoded the same way. Every provider round trip goes through callProvider, which replays a call
 * when the service process dies or answers BG_EXITING, up to ten times with growing delays, and
 * stops once quitting is set. Queued work runs one task at a time on serialExecutor, and results
 * return on the main thread. Replies that arrive separately are matched to pendingCalls by id in
 * deliverReply; window-bound entries are failed instead when the window detaches.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.internal.Intrinsics;

public final class BgClient {
    /**
     * When set, warn also forwards each message here; exceptions it throws are swallowed.
     */
    public static volatile ServiceCall uiLogger = null;
    /**
     * Checked before every attempt in callProvider, so once true a call fails with "the app is
     * quitting" without reaching the provider again.
     */
    public static volatile boolean quitting = false;
    public static volatile EventSession activeSession = null;
    /**
     * Bumped by one on every onWindowDetached call.
     */
    public static volatile long windowGeneration = 0L;
    // Calls that must not be replayed after the service process died mid-call
    public static final Set nonReplayableMethods = ArrayCopyUtils.toSet(new String[]{"taildropSave", "taildropSendUris", "ccTaildropSendBytes"});
    /**
     * A single worker thread, so tasks passed to runSerial run one at a time in the order they
     * were submitted.
     */
    public static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor(new WorkerThreadFactory(1));
    public static final AtomicInteger callCounter = new AtomicInteger(0);
    public static final ExecutorService asyncExecutor = Executors.newCachedThreadPool(new WorkerThreadFactory(2));
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final AtomicLong messageIds = new AtomicLong(0L);
    /**
     * Maps a Long call id to a PendingCall. An entry is removed once, by deliverReply or
     * failPendingCalls, and whichever removes it completes the call.
     */
    public static final ConcurrentHashMap pendingCalls = new ConcurrentHashMap();

    /**
     * Wraps the task as LaneTask with selector 3 and queues it on the main looper, behind messages
     * already posted.
     */
    public static void runOnMain(BoxTask task) {
        LaneTask runnable = new LaneTask(task, 3);
        mainHandler.post(runnable);
    }

    /**
     * A null listener throws NullPointerException at once. When Result.a gives null, value goes to
     * success; otherwise the throwable is reported through error. Exceptions thrown by the
     * listener are swallowed either way.
     */
    public static void deliverResult(ResultListener listener, Object value) {
        listener.getClass();
        Throwable t = BoxedResult.exceptionOrNull(value);
        if (t == null) {
            try {
                listener.success(value);
                return;
            } catch (Throwable ignored) {
                return;
            }
        }
        // A ServiceError with code "X" reports "X"; a plain IOException, or a ServiceError whose
        // code is null, reports BG_CALL_FAILED.
        ServiceError se = (t instanceof ServiceError) ? (ServiceError) t : null;
        String code = (se != null && se.code != null) ? se.code : "BG_CALL_FAILED";
        try {
            listener.error(code, t.getMessage(), null);
        } catch (Throwable ignored) {}
    }

    public static void runSerial(BoxTask task) {
        LaneTask runnable = new LaneTask(task, 2);
        serialExecutor.execute(runnable);
    }

    /**
     * Null args give an empty Bundle with no payload; otherwise the encoded bytes are stored
     * through EmptySentinel.putPayload under the keys "a" and "af".
     */
    public static Bundle encodeArgs(Context context, Map args) {
        Bundle request = new Bundle();
        if (args != null) {
            ByteBuffer buffer = BufferEncoder.INSTANCE.encode(args);
            byte[] payload;
            if (buffer == null) {
                // A null buffer from encode is still sent, as a single zero byte, so a non-null
                // args map never yields an empty payload.
                payload = new byte[]{0};
            } else {
                ((Buffer) buffer).flip();
                payload = new byte[buffer.remaining()];
                buffer.get(payload);
            }
            EmptySentinel.putPayload(context, request, "a", "af", payload);
        }
        return request;
    }

    /**
     * Blocks the calling thread for the whole round trip, including replay sleeps. Returns null
     * when the reply has no payload or an empty one; failures surface as the ServiceError from
     * callProvider.
     */
    public static Object call(Context context, String method, Map args) {
        context.getClass();
        method.getClass();
        Bundle request = encodeArgs(context, args);
        Bundle reply;
        try {
            reply = callProvider(context, method, null, request);
        } finally {
            EmptySentinel.releasePayload(context, request);
        }
        byte[] payload = EmptySentinel.readPayload(context, reply, "r", "rf", true);
        if (payload != null && payload.length != 0) {
            return BufferEncoder.INSTANCE.decode(ByteBuffer.wrap(payload));
        }
        return null;
    }

    /**
     * Any failure, including a ServiceError with its own code, is logged and turned into fallback,
     * so callers can't tell a failure from a result equal to fallback.
     */
    public static Object callOrDefault(Context context, String method, Map args, Boolean fallback) {
        context.getClass();
        method.getClass();
        try {
            return call(context, method, args);
        } catch (Throwable error) {
            Log.w("BgClient", "call(" + method + ") failed: " + error.getMessage());
            return fallback;
        }
    }

    public static void callAsync(Context context, String method, Object arguments, ResultListener listener, boolean async) {
        context.getClass();
        listener.getClass();
        // Arguments that aren't a Map are dropped, which makes encodeArgs send an empty Bundle.
        Map args = arguments instanceof Map ? (Map)arguments : null;
        // Both paths run on serialExecutor; they differ only in how the listener is wrapped for
        // the task.
        if (async) {
            ServiceCall callback = new ServiceCall(listener, 2);
            runSerial(new BgClientTask(callback, context, args, method));
            return;
        }
        runSerial(new BgClientTask(context, method, args, listener, 0));
    }

    /**
     * Always logs. Forwarding to uiLogger happens only when one is set, and any failure there is
     * swallowed, so warn can be called from error paths.
     */
    public static void warn(String message) {
        Log.w("BgClient", message);
        try {
            ServiceCall logger = uiLogger;
            if (logger != null) {
                logger.invoke("WARN [ui] ".concat(message));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Marks the active session detached and closes its channel, ignoring close errors. It then
     * clears activeSession, bumps windowGeneration and fails every window-bound pending call with
     * "window detached".
     */
    public static void onWindowDetached() {
        EventSession session = activeSession;
        if (session != null) {
            session.detached = true;
            try {
                session.channel.close();
            } catch (Throwable ignored) {
            }
        }
        activeSession = null;
        windowGeneration += 1L;
        failPendingCalls("window detached");
    }

    public static void failPendingCalls(String reason) {
        Set entries = pendingCalls.entrySet();
        entries.getClass();
        // Iterates over a list copy of the entries, so the map may change during the loop.
        for (Object item : Lists.toList(entries)) {
            item.getClass();
            Map.Entry entry = (Map.Entry) item;
            Object key = entry.getKey();
            key.getClass();
            Long callId = (Long) key;
            Object value = entry.getValue();
            value.getClass();
            PendingCall pending = (PendingCall) value;
            // remove returns non-null only for the caller that actually took the entry, so a call
            // racing with deliverReply completes once. Calls that aren't window-bound stay
            // pending.
            if (pending.windowBound && pendingCalls.remove(callId) != null) {
                mainHandler.post(new PostedAction(8, pending, reason));
            }
        }
    }

    /**
     * Returns the provider's reply Bundle only when it carries no "ec" error code. Every other
     * outcome ends in a ServiceError or another thrown exception.
     */
    public static Bundle callProvider(Context context, String method, String callId, Bundle args) {
        try {
            String label;
            // For invokeAsync the log label adds the call id, and the replay check below looks up
            // the call id instead of the method name.
            if (Intrinsics.areEqual(method, "invokeAsync")) {
                label = method + ":" + callId;
            } else {
                label = method;
            }
            String target = Intrinsics.areEqual(method, "invokeAsync") ? callId : method;
            int attempt = 0;
            while (!quitting) {
                Bundle reply = null;
                String replayReason;
                attemptCall: {
                    ContentProviderClient client;
                    try {
                        ContentResolver resolver = context.getContentResolver();
                        // An unstable client means the provider process dying surfaces here as
                        // DeadObjectException instead of taking this process down, which is what
                        // allows a replay.
                        client = resolver.acquireUnstableContentProviderClient(EmptySentinel.providerUri(context));
                        if (client == null) {
                            throw new ServiceError("BG_CALL_FAILED", "no provider");
                        }
                        try {
                            reply = client.call(method, callId, args);
                        } catch (Throwable error) {
                            // The client is closed before the error propagates; the success path
                            // closes it below, so neither path leaks it.
                            try {
                                client.close();
                            } catch (Throwable ignored) {
                            }
                            throw error;
                        }
                    } catch (DeadObjectException ex) {
                        if (Lists.contains(nonReplayableMethods, target)) {
                            warn("call " + label + " failed: the service process died and the call is not replayable");
                            throw new ServiceError("BG_CALL_FAILED", "service process died during the call");
                        }
                        replayReason = "DeadObject";
                        break attemptCall;
                    } catch (ServiceError error) {
                        throw error;
                    } catch (Throwable error) {
                        // Any other failure becomes BG_CALL_FAILED with its message, or with the
                        // exception's simple class name when the message is null. For example, a
                        // bare NullPointerException reports "NullPointerException".
                        String message = error.getMessage();
                        if (message == null) {
                            message = error.getClass().getSimpleName();
                        }
                        throw new ServiceError("BG_CALL_FAILED", message);
                    }
                    try {
                        client.close();
                    } catch (Throwable ignored) {
                    }
                    replayReason = null;
                }

                if (replayReason == null) {
                    if (reply == null) {
                        throw new ServiceError("BG_CALL_FAILED", "no reply");
                    }
                    String errorCode = reply.getString("ec");
                    if (errorCode == null) {
                        return reply;
                    }
                    if (!errorCode.equals("BG_EXITING")) {
                        throw new ServiceError(errorCode, reply.getString("em"));
                    }
                    // BG_EXITING is the only error code that is replayed rather than thrown.
                    replayReason = "BG_EXITING";
                }

                int nextAttempt = attempt + 1;
                // nextAttempt counts replays, so the eleventh failing attempt throws after ten
                // replays.
                if (nextAttempt > 10) {
                    warn("call " + label + " failed: the service process is gone (10 replays)");
                    throw new ServiceError("BG_CALL_FAILED", "service process is gone");
                }
                warn(Texts.builderOf("call ", label, " replayed after ", replayReason, " (attempt ").append(nextAttempt).append(")").toString());

                // Exponential backoff, capped at 500 ms
                if (attempt > 4) {
                    attempt = 4;
                }
                long delay = 50L << attempt;
                if (delay > 500L) {
                    delay = 500L;
                }
                try {
                    // An interrupted sleep is ignored and the loop moves on to the next attempt.
                    Thread.sleep(delay);
                } catch (Throwable ignored) {
                }
                attempt = nextAttempt;
            }
            // Reached only when quitting is true, either before the first attempt or between
            // replays.
            throw new ServiceError("BG_CALL_FAILED", "the app is quitting");
        } catch (Throwable thrown) {
            // Rethrows every failure unchanged, ServiceError and checked exceptions alike, without
            // wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Payloads that fail to decode, values that aren't a Map, and replies without a numeric id or
     * with an unknown id are all dropped without notice.
     */
    public static void deliverReply(byte[] payload) {
        Object decoded;
        try {
            Object value;
            if (payload != null && payload.length != 0) {
                value = BufferEncoder.INSTANCE.decode(ByteBuffer.wrap(payload));
            } else {
                value = null;
            }
            if (value instanceof Map) {
                decoded = (Map) value;
            } else {
                decoded = null;
            }
        } catch (Throwable error) {
            decoded = new FailureWrapper(error);
        }
        Map reply = (Map) (decoded instanceof FailureWrapper ? null : decoded);
        if (reply != null) {
            Object idValue = reply.get("id");
            Number number = idValue instanceof Number ? (Number) idValue : null;
            if (number != null) {
                long callId = number.longValue();
                // Removing the entry claims it, so a duplicate reply for the same id, or one
                // arriving after failPendingCalls, finds nothing and is ignored.
                PendingCall pending = (PendingCall) pendingCalls.remove(Long.valueOf(callId));
                if (pending != null) {
                    ServiceCall callback = pending.callback;
                    Object codeValue = reply.get("ec");
                    String errorCode = codeValue instanceof String ? (String) codeValue : null;
                    Object result;
                    // An "ec" string turns the reply into a FailureWrapper carrying
                    // ServiceError(ec, em), with em null when it isn't a string. Otherwise the
                    // value under "r" is delivered, and it may be null.
                    if (errorCode != null) {
                        Object messageValue = reply.get("em");
                        ServiceError error = new ServiceError(errorCode, messageValue instanceof String ? (String) messageValue : null);
                        result = new FailureWrapper(error);
                    } else {
                        result = reply.get("r");
                    }
                    ResultDelivery delivery = new ResultDelivery(callback, result, 1);
                    // The callback always runs on the main thread.
                    mainHandler.post(delivery);
                }
            }
        }
    }

    // Rethrows any throwable without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and the original throwable propagates unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
