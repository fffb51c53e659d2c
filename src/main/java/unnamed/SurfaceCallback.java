/*
 * Relays SurfaceHolder lifecycle events to the host RenderSurfaceView and its renderer. Creation
 * and destruction always update the host's surfaceAvailable flag. The renderer is touched only
 * while one is attached and the host isn't paused; otherwise the event is only recorded or
 * dropped.
 */
package unnamed;

import android.view.SurfaceHolder;

public final class SurfaceCallback
implements SurfaceHolder.Callback {
    public final RenderSurfaceView host;

    public SurfaceCallback(RenderSurfaceView view) {
        this.host = view;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        RenderSurfaceView view = this.host;
        io.flutter.embedding.engine.renderer.FlutterRenderer renderer = view.renderer;
        // Size changes that arrive while paused or before a renderer exists are dropped, not
        // stored.
        if (renderer != null && !view.paused) {
            if (renderer != null) {
                renderer.flutterJNI.onSurfaceChanged(width, height);
                return;
            }
            ReflectionHelper.throwIllegalState("changeSurfaceSize() should only be called when flutterRenderer is non-null.");
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        RenderSurfaceView view = this.host;
        // Set before the renderer check, so availability is recorded even while paused or without
        // a renderer.
        view.surfaceAvailable = true;
        if (view.renderer != null && !view.paused) {
            view.connectRenderer();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        RenderSurfaceView view = this.host;
        // Cleared first, so the flag is false even when there is no renderer to detach.
        view.surfaceAvailable = false;
        io.flutter.embedding.engine.renderer.FlutterRenderer renderer = view.renderer;
        if (renderer != null && !view.paused) {
            if (renderer != null) {
                renderer.stopRenderingToSurface();
                return;
            }
            ReflectionHelper.throwIllegalState("disconnectSurfaceFromRenderer() should only be called when flutterRenderer is non-null.");
        }
    }
}
