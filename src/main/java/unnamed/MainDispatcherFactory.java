/*
 * Makes the dispatcher of the main thread, for the coroutine machinery that looks its factories up
 * in ServiceRegistry.services.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainDispatcherFactory {
    /** Runs blocks on the main thread. */
    public final Handler createDispatcher() {
        return new Handler(Looper.getMainLooper());
    }
}
