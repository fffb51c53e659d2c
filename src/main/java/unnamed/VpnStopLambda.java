/*
 * The body runBlocking runs to stop the VPN and wait for it: it asks the service to stop (unless
 * the tunnel is already Stopped) and waits for VpnHolder to report Stopped, up to 3000 ms when
 * quitting (variant 1) and 9000 ms for a plain stop (variant 3). It answers Done once Stopped is
 * reported and null when the wait ran out.
 */
package unnamed;

import android.content.Context;

import com.zallabex.lxbox.vpn.BoxVpnService;

public final class VpnStopLambda implements Function2 {
    public final Context context;
    public final int variant;

    public VpnStopLambda(Context context, Continuation completion, int variant) {
        this.context = context;
        this.variant = variant;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        if (VpnHolder.state.status == TunnelStatus.Stopped) {
            return Done.INSTANCE;
        }
        BoxVpnService.stop(context);
        long timeoutMs = variant == 1 ? 3000L : 9000L;
        try {
            return VpnHolder.awaitStatus(TunnelStatus.Stopped, timeoutMs) ? Done.INSTANCE : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
