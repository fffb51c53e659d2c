/*
 * The VPN as the status notification sees it: whether the tunnel is connected, and the level at
 * which the app may notify (the app's notification importance; 0 means notifications are off).
 */
package unnamed;

public final class VpnState {
    public final boolean connected;
    public final int level;

    public VpnState(boolean connected, int level) {
        this.connected = connected;
        this.level = level;
    }

    @Override
    public String toString() {
        return "VpnState(connected=" + connected + ", level=" + level + ")";
    }
}
