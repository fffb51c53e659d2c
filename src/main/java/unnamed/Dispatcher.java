/*
 * Thread checks of the UI code: isMainThread tells whether the caller runs on the main looper.
 */
package unnamed;

import android.os.Looper;

public final class Dispatcher {
    private Dispatcher() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
