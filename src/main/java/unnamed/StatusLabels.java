/*
 * The wire names of the tunnel states that the assistant and the UI see: "stopped", "starting",
 * "started" and "stopping".
 */
package unnamed;

import java.util.Locale;

public final class StatusLabels {
    public static String label(TunnelStatus status) {
        return status.name().toLowerCase(Locale.ROOT);
    }
}
