/*
 * Hands one status broadcast to the UI on the main thread: the status name, error, revoked flag
 * and core error go to the plugin's event sink as a map, together with the plugin's latest
 * snapshot (its start time and bypass flag). Without a sink (no listener yet) it is dropped.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class StatusDispatch implements Runnable {
    public final String status;
    public final String error;
    public final boolean revoked;
    public final String coreError;
    public final VpnPlugin plugin;

    public StatusDispatch(String status, String error, boolean revoked, String coreError,
                          VpnStatusReceiver receiver, VpnPlugin plugin) {
        this.status = status;
        this.error = error;
        this.revoked = revoked;
        this.coreError = coreError;
        this.plugin = plugin;
    }

    @Override
    public void run() {
        EventConsumer sink = plugin.eventSink;
        if (sink == null) {
            return;
        }
        Map event = new HashMap();
        event.put("status", status);
        event.put("error", error);
        event.put("revoked", revoked);
        event.put("core_error", coreError);
        StatusSnapshot snapshot = plugin.snapshot;
        if (snapshot != null && snapshot.info.status.name().equals(status)) {
            event.put("started_elapsed_ms", snapshot.info.startedElapsedMs);
            event.put("session_allow_bypass", snapshot.info.sessionAllowBypass);
        }
        sink.accept(event);
    }
}
