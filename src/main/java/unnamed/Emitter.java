/*
 * The :bg process's view of the UI process. attachToken keeps the binder token that the UI sent
 * with "uiAttached" and watches it: while the token lives the UI counts as attached; when the UI
 * process dies, the event pipe is closed and the lifecycle check runs, so an idle :bg can exit.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public final class Emitter implements Key {
    public static final Emitter instance = new Emitter();
    /** Key of the continuation interceptor (the dispatcher) in a coroutine context. */
    public static final Emitter INTERCEPTOR_KEY = new Emitter();

    /** The UI's token, null when no UI is attached. */
    public static volatile IBinder uiToken;
    public static volatile boolean uiAttached;

    /** For an audio emitter: set once it is released; the executor its work runs on. */
    public final java.util.concurrent.atomic.AtomicBoolean released = new java.util.concurrent.atomic.AtomicBoolean(false);
    public volatile java.util.concurrent.Executor executor;

    private Emitter() {
    }

    /** An audio emitter whose work runs on executor. */
    public Emitter(java.util.concurrent.Executor executor) {
        this.executor = executor;
    }

    /**
     * Records the UI's token; a null token detaches the UI. A previous token stops being watched.
     */
    public final void attachToken(Context context, IBinder token) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IBinder previous;
        synchronized (this) {
            previous = uiToken;
            uiToken = token;
            uiAttached = token != null;
        }
        if (previous != null && previous != token) {
            Log.d("BgControl", "UI token replaced");
        }
        if (token == null) {
            BgLifecycle.INSTANCE.schedule(app, 0L, false);
            return;
        }
        try {
            token.linkToDeath(() -> onUiDied(app, token), 0);
        } catch (RemoteException e) {
            // The UI died before the token arrived.
            onUiDied(app, token);
        }
    }

    /** The UI process behind token died: it is no longer attached, and its pipe goes. */
    private void onUiDied(Context context, IBinder token) {
        synchronized (this) {
            if (uiToken != token) {
                return;
            }
            uiToken = null;
            uiAttached = false;
        }
        Log.i("BgControl", "UI process died; detaching");
        BgEventPipeHolder.attach(null);
        BgLifecycle.INSTANCE.schedule(context, 0L, false);
    }
    // The default-network monitor: the latest default network, the core's listener and the scope
    // its updates run in, the last default interface name, and the pending restart after a switch.
    public static volatile android.net.Network network;
    public static volatile io.nekohasekai.libbox.InterfaceUpdateListener listener;
    public static volatile ContextScope scope;
    public static volatile String interfaceName;
    public static volatile Startable restartJob;

    public static void logNetwork(String event, android.net.Network network) {
        Log.d("DefaultNetwork", event + ": " + network);
    }

    /** Whether the network is expensive to use: metered, by its capabilities. */
    public static boolean checkNetwork(android.net.Network network) {
        android.net.NetworkCapabilities caps = AppContextUtils.connectivityManager().getNetworkCapabilities(network);
        return caps != null && !caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
    }
}
