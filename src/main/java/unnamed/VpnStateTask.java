/*
 * Runs one of two background queries through BgClient for a context. Either way, it hands a
 * boolean to the callback by posting a Notifier through runOnMain, with 0 or 1 as the Notifier's
 * last argument depending on kind.
 */
package unnamed;

import android.content.Context;

import java.util.Map;
import kotlin.Unit;

/**
 * Kind 0 reports whether the tunnel status is "Started"; kind 1 reports the "reloadVPN" value.
 * Both post the result to the callback through {@link BgClient#runOnMain}.
 */
public final class VpnStateTask implements BoxTask {
    public final int kind;
    public final Context context;
    public final MethodReply callback;

    public VpnStateTask(Context context, MethodReply callback, int kind) {
        this.kind = kind;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final Object startConnectionTest() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        int i2 = 0;
        Object obj = null;
        MethodReply backgroundPass = this.callback;
        Context context = this.context;
        switch (i) {
            case 0:
                Object result;
                // Any Throwable from the synchronous call is caught and wrapped, so a failing
                // service still leads to a posted answer instead of aborting the task.
                try {
                    Object snapshot = BgClient.call(context, "tunnelSnapshot", null);
                    if (snapshot instanceof Map) {
                        result = (Map) snapshot;
                    } else {
                        result = null;
                    }
                } catch (Throwable th) {
                    result = new FailureWrapper(th);
                }
                // A failure and a non-map snapshot both become null, which makes the status
                // comparison below yield false.
                Map map = (Map) (result instanceof FailureWrapper ? null : result);
                // Only a status equal to Started gives true; a missing status key compares null
                // and gives false.
                boolean started = PluginHelpers.equalsNullable(map != null ? map.get("status") : obj, "Started");
                BgClient.runOnMain(new Notifier(backgroundPass, started, i2));
                return unit;
            default:
                // Boolean.FALSE is passed as the default, and the result is cast straight to
                // Boolean and unboxed.
                boolean booleanValue = ((Boolean) BgClient.callOrDefault(context, "reloadVPN", null, Boolean.FALSE)).booleanValue();
                BgClient.runOnMain(new Notifier(backgroundPass, booleanValue, 1));
                return unit;
        }
    }
}
