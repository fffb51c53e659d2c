/*
 * Holds the tunnel's current state for the whole :bg process. The VPN service reports each
 * lifecycle change through update; readers take state (the latest value) or collect states (a
 * flow that emits every change, used to wait for a target status). In the UI process,
 * reportResult sends the window's answer to a call of :bg back to it.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class VpnHolder {
    public static final VpnHolder instance = new VpnHolder();

    /** The latest state; starts out Stopped. */
    public static volatile TunnelState state = new TunnelState(TunnelStatus.Stopped, false, 0L, null);

    public static final MutableStateFlow<TunnelState> states = StateFlowKt.MutableStateFlow(state);

    /**
     * Records a new status. Entering Started stamps the connect time (elapsedRealtime); any other
     * status but Started clears it. error is the reason of a stop, or null.
     */
    public static synchronized void update(TunnelStatus status, boolean allowBypass, String error) {
        long since;
        if (status == TunnelStatus.Started) {
            since = state.status == TunnelStatus.Started && state.connectedSinceMs > 0L ? state.connectedSinceMs : SystemClock.elapsedRealtime();
        } else {
            since = 0L;
        }
        TunnelState next = new TunnelState(status, allowBypass, since, error);
        state = next;
        states.setValue(next);
        VpnHolder.class.notifyAll();
    }

    /**
     * Blocks until the status is target or timeoutMs pass; answers whether target was reached.
     */
    public static synchronized boolean awaitStatus(TunnelStatus target, long timeoutMs) throws InterruptedException {
        long deadline = SystemClock.elapsedRealtime() + timeoutMs;
        while (state.status != target) {
            long left = deadline - SystemClock.elapsedRealtime();
            if (left <= 0L) {
                return false;
            }
            VpnHolder.class.wait(left);
        }
        return true;
    }

    /**
     * Answers the call of :bg that the UI took under id ("uiCallReply", on BgClient's serial lane):
     * kind "ok" with value, "missing" (no handler), or "error" with code and message. defaults
     * marks the arguments that the caller left out (value 8, code 16, message 32); they are null.
     */
    public static void reportResult(Context context, long id, String kind, Object value, String code, String message, int defaults) {
        Map args = new HashMap();
        args.put("id", id);
        args.put("kind", kind);
        args.put("value", value);
        args.put("code", code);
        args.put("message", message);
        BgClient.runSerial(() -> BgClient.callOrDefault(context, "uiCallReply", args, Boolean.FALSE));
    }

    /** The state as of now. */
    public TunnelState snapshot() {
        return state;
    }
}
