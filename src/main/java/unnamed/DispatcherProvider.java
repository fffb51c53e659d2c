/*
 * The coroutine dispatchers the app's background work runs on: background is the shared pool
 * for CPU-bound work (kotlinx's Default dispatcher).
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class DispatcherProvider {
    public static final CoroutineDispatcher background = Dispatchers.getDefault();
    /**
     * The main thread, as a dispatcher: kotlinx's Main needs its Android module, which is not on
     * the class path, so blocks are posted to the main looper here.
     */
    public static final CoroutineDispatcher main = kotlinx.coroutines.ExecutorsKt.from(
            (java.util.concurrent.Executor) new android.os.Handler(android.os.Looper.getMainLooper())::post);
}
