/*
 * A view that shows a renderer's output: the view, the renderer it is attached to (or null), and
 * the listener it registers with that renderer.
 */
package unnamed;

import android.view.View;

public final class SurfaceHost {
    public final View view;
    public io.flutter.embedding.engine.renderer.FlutterRenderer renderer;
    public final RendererListener renderListener;

    public SurfaceHost(View view, RendererListener renderListener) {
        this.view = view;
        this.renderListener = renderListener;
    }
}
