/*
 * Serves every request from other processes through a single ContentProvider.call. Each accepted
 * call takes one unit of CallGuard.depth under CallGuard.lock and gives it back through
 * CallGuard.instance.leave in a finally block; once CallGuard reports the process is exiting,
 * calls are refused before any work. "uiAttached" registers the event pipe descriptor and binder
 * token, "invokeAsync" decodes a payload and queues it on a pool thread, and any other method name
 * is decoded, passed to BgMethods.dispatch and its encoded result returned under "r". Failures
 * come back as an error bundle, never as a thrown exception.
 */
package com.zallabex.lxbox.vpn;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.EmptySentinel;
import unnamed.BgCallTask;
import unnamed.ServiceError;
import unnamed.BgEventPipeHolder;
import unnamed.CallGuard;
import unnamed.Emitter;
import unnamed.Formats;
import unnamed.BgMethods;
import unnamed.NamedThreadFactory;
import unnamed.BufferEncoder;

/**
 * Control channel into the background engine (:bg process).
 *
 * No AIDL: a ContentProvider single call() carries everything.
 *
 * Protocol: call(method, arg=eventName-for-bridge, extras).
 *  - payload travels as encoded bytes under Bundle key "a".
 *  - reply Bundle: key "r" = encoded result bytes; errors as "ec" / "em".
 *
 * Methods handled here: uiAttached (attach the UI event PFD and token), invokeAsync.
 * Everything else delegates to BgMethods.
 */
public final class BgControlProvider extends ContentProvider {

    /** Runs invokeAsync calls off the binder thread. */
    public static final ExecutorService executor =
            Executors.newCachedThreadPool(new NamedThreadFactory(3));

    /**
     * Nothing to set up; all state lives in the static helpers.
     */
    @Override public boolean onCreate() { return true; }

    /**
     * Table operations return null or 0 because all traffic goes through call.
     */
    @Override
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri u) { return null; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context app = getContext();
        // A missing provider context and a missing application context both produce
        // BG_CALL_FAILED.
        if (app == null) return errorBundle("BG_CALL_FAILED", "no context");
        app = app.getApplicationContext();
        if (app == null) return errorBundle("BG_CALL_FAILED", "no context");
        Bundle reply = new Bundle();
        boolean exiting;
        // Reading exiting and incrementing depth under one lock means no call is counted after
        // exiting is set.
        synchronized (CallGuard.lock) {
            exiting = CallGuard.exiting;
            if (!exiting) {
                CallGuard.depth++;
            }
        }
        // A refused call never incremented depth, so it returns before the try and skips leave.
        if (exiting) {
            Log.w("BgControl",
                    Formats.concat("call(", method, ") not executed in pid ", android.os.Process.myPid(),
                            ": the process is exiting"));
            return errorBundle("BG_EXITING", "service process is exiting");
        }
        try {
            switch (method) {
                case "uiAttached": {
                    ParcelFileDescriptor pfd = extras != null
                            ? extras.getParcelable("pfd") : null;
                    BgEventPipeHolder.attach(pfd);
                    IBinder token = extras != null ? extras.getBinder("token") : null;
                    Emitter.instance.attachToken(app, token);
                    break;
                }
                case "invokeAsync": {
                    // A null arg becomes an empty channel name.
                    dispatchEvent(app, extras, arg != null ? arg : "");
                    break;
                }
                default: {
                    Map payload = decodeMap(app, extras);
                    Object result = BgMethods.dispatch(app, method, payload);
                    ByteBuffer buffer = BufferEncoder.INSTANCE.encode(result);
                    byte[] bytes;
                    // A null encoding is sent as a single zero byte.
                    if (buffer == null) {
                        bytes = new byte[] {0};
                    } else {
                        ((Buffer) buffer).flip();
                        bytes = new byte[buffer.remaining()];
                        buffer.get(bytes);
                    }
                    // Bytes are stored through EmptySentinel under keys "r" and "rf".
                    EmptySentinel.putBytes(app, reply, "r", "rf", bytes);
                    break;
                }
            }
        } catch (ServiceError e) {
            // A ServiceError keeps its own code in the error bundle.
            return errorBundle(e.code, e.getMessage());
        } catch (Throwable t) {
            Log.e("BgControl", "call(" + method + ") failed", t);
            String msg = t.getMessage();
            // With no message the class name is sent instead, e.g. "NullPointerException".
            return errorBundle("BG_CALL_FAILED", msg != null ? msg : t.getClass().getSimpleName());
        } finally {
            // Runs on every path after the depth increment, success or error, balancing it.
            CallGuard.instance.leave(app);
        }
        return reply;
    }

    public static final AtomicInteger activeCalls = new AtomicInteger(0);

    /** invokeAsync: decode payload and fire the named channel event. Returns immediately. */
    public static void dispatchEvent(Context app, Bundle extras, String channel) throws ServiceError {
        // Checked before any increment, so a missing pipe leaves depth unchanged and reaches the
        // caller as BG_NO_PIPE.
        if (BgEventPipeHolder.current == null)
            throw new ServiceError("BG_NO_PIPE", "no event pipe");
        // Absent extras give id 0.
        long id = extras != null ? extras.getLong("id") : 0L;
        Map payload = decodeMap(app, extras);
        // Depth is raised again for the queued task, separately from the unit that call takes and
        // releases around this method.
        synchronized (CallGuard.lock) { CallGuard.depth++; }
        executor.execute(new BgCallTask(id, app, channel, payload));
    }

    public static Map decodeMap(Context context, Bundle b) {
        // Reads the payload stored under keys "a" and "af".
        byte[] bytes = EmptySentinel.readBytes(context, b, "a", "af", false);
        // No payload, an empty payload, or a decoded value that is not a Map all yield null.
        if (bytes == null || bytes.length == 0) return null;
        Object obj = BufferEncoder.INSTANCE.decode(ByteBuffer.wrap(bytes));
        if (obj instanceof Map) {
            return (Map) obj;
        }
        return null;
    }

    public static Bundle errorBundle(String code, String msg) {
        Bundle b = new Bundle();
        b.putString("ec", code);
        b.putString("em", msg);
        return b;
    }
}
