/*
 * A surface a processor draws its output into; getSurface hands it over and arranges for the
 * closer to hear (on the executor) when the output is closed.
 */
package unnamed;

import android.view.Surface;

import java.util.concurrent.Executor;

public final class OutputSurface {
    public final Surface surface;
    public volatile Executor closeExecutor;
    public volatile DispatchConsumer closer;

    public OutputSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface(Executor executor, DispatchConsumer onClose) {
        this.closeExecutor = executor;
        this.closer = onClose;
        return surface;
    }
}
