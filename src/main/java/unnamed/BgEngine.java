/*
 * An engine for a background pass (stand-in of the host engine, whose code side is not in this
 * repository): it owns an EngineExecutor with its messenger, on which the pass's channels are set
 * up and its entrypoint is run. Cancelling it (PassHandle) destroys it: the executor stops and
 * every channel handler is dropped.
 */
package unnamed;

import android.content.Context;

public final class BgEngine implements PassHandle {
    public final EngineExecutor executor;
    public volatile boolean destroyed;

    public BgEngine(Context context, Object loader, io.flutter.plugin.platform.PlatformViewsController platformViews,
                    boolean automaticallyRegisterPlugins, boolean waitForRestorationData) {
        context.getClass();
        this.executor = new EngineExecutor(new MessengerHost());
    }

    /** Destroys the engine; a second call does nothing. */
    @Override
    public void cancel() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        executor.stop();
    }
}
