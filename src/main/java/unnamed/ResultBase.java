/*
 * Base of the results the :bg side hands back as plain maps. snapshotToMap flattens a tunnel
 * snapshot; the service-file builder answers one of its subclasses (ServiceFileBuilt,
 * ServiceFileTooLarge, ServiceFileUnsupported).
 */
package unnamed;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ResultBase {
    /**
     * {status, allow_bypass, connected_since_ms, uptime_ms, error}: uptime is counted on the
     * elapsedRealtime clock and is 0 while not connected; error is "" when none.
     */
    public static Map snapshotToMap(TunnelState state) {
        LinkedHashMap map = new LinkedHashMap();
        map.put("status", state.status.name());
        map.put("allow_bypass", state.allowBypass);
        map.put("connected_since_ms", state.connectedSinceMs);
        map.put("uptime_ms", state.connectedSinceMs > 0L ? SystemClock.elapsedRealtime() - state.connectedSinceMs : 0L);
        map.put("error", state.error != null ? state.error : "");
        return map;
    }
}
