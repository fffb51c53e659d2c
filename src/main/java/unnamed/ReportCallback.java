/*
 * Maps each ResultListener outcome to one reportResult call: "ok" carries the value, "missing"
 * carries nothing, and "error" carries the code and message.
 */
package unnamed;

import android.content.Context;

/** Passes the outcome of a request, with its id, to VpnHolder.reportResult. */
public final class ReportCallback implements ResultListener {
    public final Context context;
    public final long requestId;

    public ReportCallback(Context ctx, long requestId) {
        this.context = ctx;
        this.requestId = requestId;
    }

    @Override public final void onSuccess(Object value) {
        VpnHolder.reportResult(context, requestId, "ok", value, null, null, 48);
    }

    @Override public final void onMissing() {
        VpnHolder.reportResult(context, requestId, "missing", null, null, null, 56);
    }

    /**
     * The details argument is dropped, and each outcome also passes its own fixed int as the last
     * argument.
     */
    @Override public final void onError(String code, String message, Object details) {
        VpnHolder.reportResult(context, requestId, "error", null, code, message, 8);
    }
}
