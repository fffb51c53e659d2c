/*
 * Checks of the calling thread.
 */
package unnamed;

import android.os.Looper;

/**
 * Guards main-thread-only code by throwing IllegalStateException when called on any other thread.
 */
public final class ThreadChecks {
    public static void checkMainThread() {
        // Threads without a looper get null here, so they fail too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
