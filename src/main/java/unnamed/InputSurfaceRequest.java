/*
 * A request for the surface a processor takes its input from: its resolution, whether it is the
 * primary input, the listener of stream information, and the surface once provided with what
 * runs when it is no longer used.
 */
package unnamed;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;

public final class InputSurfaceRequest {
    public final Size resolution;
    public final boolean primary;
    public volatile Executor infoExecutor;
    public volatile InfoListener infoListener;
    public volatile Surface surface;
    public volatile Executor closeExecutor;
    public volatile Runnable onClose;

    public InputSurfaceRequest(Size resolution, boolean primary) {
        this.resolution = resolution;
        this.primary = primary;
    }

    public void setInfoListener(Executor executor, InfoListener listener) {
        this.infoExecutor = executor;
        this.infoListener = listener;
    }

    public void provideSurface(Surface surface, Executor executor, Runnable onClose) {
        this.surface = surface;
        this.closeExecutor = executor;
        this.onClose = onClose;
    }
}
