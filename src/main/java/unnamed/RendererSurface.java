/*
 * A surface that a renderer draws into: it is attached to a renderer and told when its surface
 * comes and goes.
 */
package unnamed;

public interface RendererSurface {
    void attachToRenderer(io.flutter.embedding.engine.renderer.FlutterRenderer renderer);

    void onSurfaceAttached();

    void onSurfaceDetached();
}
