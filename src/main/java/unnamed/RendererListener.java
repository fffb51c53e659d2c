/*
 * Listener that the Flutter renderer (io.flutter.embedding.engine.renderer.e) tells about its
 * surface: onPause when it pauses drawing, onDetach when it stops rendering to the surface.
 */
package unnamed;

public interface RendererListener {
    void onPause();

    void onDetach();
}
