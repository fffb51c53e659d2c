/*
 * The default-network monitor of the running tunnel, whose state sits in Emitter: the latest
 * default network, the core's interface listener and the scope its updates run in, the last
 * interface name and the pending restart after a switch. start, the platform's answer when the
 * core starts its monitor, registers the default-network callback, whose changes ListCallback 12
 * turns into updates of the core's listener. stop, a stage of the VPN service's stop sequence and
 * the answer when the core closes its monitor, ends it: the callback is unregistered, the pending
 * restart is cancelled and the core is no longer told of changes.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.util.Log;

import io.nekohasekai.libbox.InterfaceUpdateListener;

public final class DefaultNetworkMonitor {
    /** The registered default-network callback, null while the monitor is stopped. */
    private static ConnectivityManager.NetworkCallback callback;

    public static synchronized void start(InterfaceUpdateListener listener) {
        Emitter.listener = listener;
        Emitter.scope = AppScope.scope;
        if (callback != null) {
            return;
        }
        ListCallback update = new ListCallback(12);
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                update.invoke(network);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties properties) {
                update.invoke(network);
            }

            @Override
            public void onLost(Network network) {
                // Only the loss of the current default network leaves none.
                if (network.equals(Emitter.network)) {
                    update.invoke(null);
                }
            }
        };
        AppContextUtils.connectivityManager().registerDefaultNetworkCallback(callback);
        Log.d("DefaultNetwork", "monitor started");
    }

    public static synchronized void stop() {
        if (callback != null) {
            AppContextUtils.connectivityManager().unregisterNetworkCallback(callback);
            callback = null;
        }
        Startable restart = Emitter.restartJob;
        Emitter.restartJob = null;
        if (restart != null) {
            restart.cancel(null);
        }
        Emitter.listener = null;
        Emitter.scope = null;
        Emitter.network = null;
        Emitter.interfaceName = null;
        Log.d("DefaultNetwork", "monitor stopped");
    }
}
