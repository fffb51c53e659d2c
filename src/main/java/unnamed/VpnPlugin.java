/*
 * The UI process's view of the VPN status: it listens for the service's status broadcasts
 * (through a VpnStatusReceiver in plugin mode), keeps the newest stamped snapshot, and passes each
 * status to the event sink that the UI set, on the main thread.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class VpnPlugin {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Where status events go; null while nobody listens. */
    public volatile EventConsumer eventSink;
    /** The newest snapshot received, or null. */
    public volatile StatusSnapshot snapshot;
    private VpnStatusReceiver receiver;
    public Context context;
    /** The window that can show the VPN consent screen, null while none is shown. */
    public volatile android.app.Activity activity;
    /** The reply waiting for the consent screen's result (request code MainActivity.requestCode). */
    public volatile MethodReply pendingCallback;

    /** The tunnel snapshot of :bg (a blocking call: off the main thread); null when unreadable. */
    public Profile getProfile() {
        try {
            Object value = BgClient.call(context, "tunnelSnapshot", null);
            return value instanceof java.util.Map ? new Profile((java.util.Map) value) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /** Whether the tunnel runs (a blocking call: off the main thread). */
    public boolean isRunning() {
        Profile profile = getProfile();
        return profile != null && "Started".equals(profile.data.get("status"));
    }

    /** Keeps snapshot unless it is older than the one already held. */
    public synchronized void applySnapshot(StatusSnapshot next) {
        if (next.isNewerThan(snapshot)) {
            snapshot = next;
        }
    }

    /** Starts listening for status broadcasts. */
    public synchronized void attach(Context context) {
        if (receiver != null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        receiver = new VpnStatusReceiver(this, 1);
        IntentFilter filter = new IntentFilter("com.zallabex.lxbox.BROADCAST_STATUS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    /** Stops listening. */
    public synchronized void detach() {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        receiver = null;
    }
}
