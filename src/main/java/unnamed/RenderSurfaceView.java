/*
 * A SurfaceView that the Flutter renderer draws into. SurfaceCallback keeps surfaceAvailable in
 * step with the holder, and while not paused a bound renderer is connected as soon as the surface
 * exists.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceView;

public class RenderSurfaceView extends SurfaceView {
    public io.flutter.embedding.engine.renderer.FlutterRenderer renderer;
    public boolean paused;
    public boolean surfaceAvailable;

    public RenderSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(new SurfaceCallback(this));
    }

    // Hands the current surface size to the renderer, which then draws into this view's surface.
    public void connectRenderer() {
        if (renderer == null || getHolder() == null) {
            throw new IllegalStateException("connectSurfaceToRenderer() should only be called when flutterRenderer and getHolder() are non-null.");
        }
        Rect frame = getHolder().getSurfaceFrame();
        renderer.flutterJNI.onSurfaceChanged(frame.width(), frame.height());
    }
}
