/*
 * The default-network monitor of the running tunnel, whose state sits in Emitter: the latest
 * default network, the core's interface listener and the scope its updates run in, the last
 * interface name and the pending restart after a switch. stop, a stage of the VPN service's stop
 * sequence, ends it: the pending restart is cancelled and the core is no longer told of changes.
 */
package unnamed;

import android.util.Log;

public final class DefaultNetworkMonitor {
    private DefaultNetworkMonitor() {
    }

    public static void stop() {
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
