/*
 * Runs a BoxTask's startConnectionTest on a lane worker, and kind decides how failures are
 * handled: kind 1 discards them, kind 2 logs them, and every other kind lets them reach the
 * caller.
 */
package unnamed;

import android.util.Log;

/** Runnable that executes a {@link BoxTask} on a lane worker. */
public final class LaneTask implements Runnable {
    /**
     * Values other than 0 to 3 fall to the default branch, which behaves the same as kinds 0 and
     * 3.
     */
    public final int kind;
    public final BoxTask task;

    public LaneTask(BoxTask task, int type) {
        super();
        this.kind = type;
        this.task = task;
    }

    @Override
    public final void run() {
        int type = this.kind;
        BoxTask task = this.task;
        switch (type) {
            case 0:
                task.startConnectionTest();
                break;
            case 1:
                try {
                    task.startConnectionTest();
                } catch (Throwable unused) {
                }
                break;
            case 2: {
                Object value;
                try {
                    value = task.startConnectionTest();
                } catch (Throwable th) {
                    // A thrown error is wrapped in FailureWrapper and given to BoxedResult.exceptionOrNull. A non-null result from
                    // that call is logged under the BgClient tag and is not rethrown.
                    value = new FailureWrapper(th);
                }
                Throwable e = BoxedResult.exceptionOrNull(value);
                if (e != null) {
                    Log.w("BgClient", "lane task failed: " + e);
                }
                break;
            }
            case 3:
                task.startConnectionTest();
                break;
            default:
                task.startConnectionTest();
                break;
        }
    }
}
