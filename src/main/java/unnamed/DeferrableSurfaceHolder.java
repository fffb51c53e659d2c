/*
 * A surface that is made later and used by several users: it terminates when closed and no longer
 * used. The counts of live and all surfaces are kept for the log.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public final class DeferrableSurfaceHolder {
    public static final AtomicInteger activeCount = new AtomicInteger(0);
    public static final AtomicInteger totalCount = new AtomicInteger(0);

    public final Object lock = new Object();
    public final SetOnceFuture terminationFuture = new SetOnceFuture();
    public Boolean closed = Boolean.FALSE;
    public int useCount;

    public void finish(int active, int total, String message) {
        Log.d("DeferrableSurface", message + "[total_surfaces=" + total + ", used_surfaces=" + active + "](" + this + "}");
    }
}
