/*
 * The UI process's connection to :bg for one window. attach opens an event pipe and registers it
 * with "uiAttached" (BgClientTask, on BgClient's serial lane), then listens again to the streams
 * the window listens to and reads a tunnel snapshot, which VpnServiceTask applies on the main
 * thread (or retries the attach, with growing delays).
 * Frames from the pipe and snapshots go to sink, the window's event sink. When the pipe ends while
 * attached (the service process died), it attaches again; detach lets go of the pipe.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EventReporter {
    /** The reporters of this process (one a window). */
    public static final List registry = Collections.synchronizedList(new ArrayList());
    /** This process's token: :bg watches it to learn when the UI process dies. */
    public static final Binder uiToken = new Binder();
    /** The streams a window listens to before it asks for any (none). */
    public static final List DEFAULT_TAGS = Collections.emptyList();

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Where events go; null while the window does not listen. */
    public volatile EventConsumer sink;
    /** The streams listened to, re-listened after each attach. */
    public final List<String> streams = new ArrayList<>(DEFAULT_TAGS);

    public volatile boolean attached;
    public volatile boolean refreshing;
    /** Set when the window went away while an attach ran; a snapshot older than it gives up. */
    public volatile Long deadline;
    public volatile boolean giveUp;
    public int retryCount;

    public EventReporter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        registry.add(this);
    }

    /** Opens (again) the pipe to :bg; an attach already running is left to finish. */
    public final void attach() {
        if (!attached) {
            attached = true;
            giveUp = false;
            deadline = null;
        }
        if (refreshing) {
            return;
        }
        refreshing = true;
        List<String> listened;
        synchronized (this) {
            listened = new ArrayList<>(streams);
        }
        // No calls to replay.
        BgClient.runSerial(new BgClientTask(context, listened, Collections.emptyMap(), this, 4));
    }

    /** The window goes away: the pipe is released now, or when the running attach ends. */
    public final void detach() {
        deadline = SystemClock.elapsedRealtime();
        if (refreshing) {
            giveUp = true;
        } else {
            stop();
        }
    }

    /** Lets go of the pipe and tells :bg that no UI listens. */
    public final void stop() {
        attached = false;
        registry.remove(this);
        BgClient.onWindowDetached();
        BgClient.runSerial(() -> BgClient.callOrDefault(context, "uiDetached", null, Boolean.FALSE));
    }

    /** Listens to stream from now on (and after every re-attach). */
    public final void listen(String stream) {
        synchronized (this) {
            if (!streams.contains(stream)) {
                streams.add(stream);
            }
        }
        if (attached) {
            BgClient.runSerial(() -> BgClient.callOrDefault(context, "streamListen", Collections.singletonMap("stream", stream), Boolean.FALSE));
        }
    }

    /** The tunnel snapshot of :bg as of now (on a worker thread); null when it cannot be read. */
    public final ProfileSource snapshot() {
        try {
            Object value = BgClient.call(context, "tunnelSnapshot", null);
            return new ProfileSource(SystemClock.elapsedRealtime(), value instanceof Map ? (Map) value : null);
        } catch (Throwable e) {
            Log.w("VpnPlugin", "[bg] tunnelSnapshot failed: " + e.getMessage());
            return null;
        }
    }

    /** Shows a snapshot to the window (main thread). */
    public final void applyProfile(ProfileSource profile) {
        StateHolder.current = new StateSnapshot(profile.data);
        EventConsumer target = sink;
        if (target != null) {
            Map event = new LinkedHashMap();
            event.put("stream", "tunnelSnapshot");
            event.put("payload", profile.data);
            target.accept(event);
        }
    }

    /**
     * A frame from the pipe (reader thread): handed to the window on the main thread. Its payload
     * is an envelope (StructuredFrameCodec): a zero byte and the encoded event; any other
     * payload is passed on as bytes. A raw frame (a name starting with "!", such as "!call") holds
     * the encoded value alone (RawFrameCodec).
     */
    public final void onFrame(String stream, byte[] payload) {
        Object value = payload;
        boolean raw = stream.startsWith("!");
        if (raw || payload.length > 1 && payload[0] == 0) {
            try {
                value = BufferEncoder.INSTANCE.decode(raw ? java.nio.ByteBuffer.wrap(payload)
                        : java.nio.ByteBuffer.wrap(payload, 1, payload.length - 1).slice());
            } catch (Throwable e) {
                Log.w("VpnPlugin", "[bg] event of " + stream + " cannot be decoded: " + e.getMessage());
                return;
            }
        }
        final Object event = value;
        handler.post(() -> {
            EventConsumer target = sink;
            if (target != null) {
                Map map = new LinkedHashMap();
                map.put("stream", stream);
                map.put("payload", event);
                target.accept(map);
            }
        });
    }

    /** The pipe ended while attached: attach again (main thread). */
    public final void onPipeClosed() {
        handler.post(() -> {
            if (attached && !giveUp) {
                Log.w("VpnPlugin", "[bg] event pipe lost; attaching again");
                attach();
            }
        });
    }
}
