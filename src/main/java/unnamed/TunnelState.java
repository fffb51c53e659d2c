/*
 * One immutable view of the tunnel: its lifecycle status, whether the running session lets apps
 * bypass the VPN, when it connected (elapsedRealtime ms, 0 while not connected), and the last
 * error message the service reported (null when none).
 */
package unnamed;

public final class TunnelState {
    public final TunnelStatus status;
    public final boolean allowBypass;
    public final long connectedSinceMs;
    public final String error;

    public TunnelState(TunnelStatus status, boolean allowBypass, long connectedSinceMs, String error) {
        this.status = status;
        this.allowBypass = allowBypass;
        this.connectedSinceMs = connectedSinceMs;
        this.error = error;
    }

    @Override
    public String toString() {
        return "TunnelState(" + status + ", allowBypass=" + allowBypass + ", connectedSinceMs=" + connectedSinceMs + ", error=" + error + ")";
    }
}
