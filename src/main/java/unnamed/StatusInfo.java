/*
 * The tunnel status carried by a status broadcast: the lifecycle state, whether the VPN
 * permission was revoked, when the tunnel started (elapsedRealtime, 0 when not started) and
 * whether the session allows bypass.
 */
package unnamed;

public final class StatusInfo {
    public final TunnelStatus status;
    public final long startedElapsedMs;
    public final boolean sessionAllowBypass;

    public StatusInfo(TunnelStatus status, boolean revoked, long startedElapsedMs, boolean sessionAllowBypass) {
        this.status = status;
        this.startedElapsedMs = startedElapsedMs;
        this.sessionAllowBypass = sessionAllowBypass;
    }
}
