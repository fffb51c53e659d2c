/*
 * Questions about the running tunnel that the core's callers ask.
 */
package unnamed;

import android.content.Context;

public final class VpnUtils {
    /**
     * True while the tunnel runs in TUN mode (the "has_tun" boot preference): traffic then enters
     * the core through its tun inbound, otherwise only through the mixed (proxy) inbound.
     */
    public static boolean isTunRunning(Context context) {
        return VpnHolder.state.status == TunnelStatus.Started && BoxBootHelper.hasTun(context);
    }
}
