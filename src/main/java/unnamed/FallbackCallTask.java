/*
 * Runs an async call as a blocking one, for when no event pipe can carry its reply (BG_NO_PIPE):
 * the result, or the failure, is handed to the call's callback on the main thread.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public final class FallbackCallTask implements Runnable {
    public final Context context;
    public final String method;
    public final Map args;
    public final ServiceCall callback;

    public FallbackCallTask(Context context, String method, Map args, ServiceCall callback, int kind) {
        this.context = context;
        this.method = method;
        this.args = args;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Object result;
        try {
            result = BgClient.call(context, method, args);
        } catch (Throwable e) {
            result = new FailureWrapper(e);
        }
        BgClient.mainHandler.post(new ResultDelivery(callback, result, 1));
    }
}
