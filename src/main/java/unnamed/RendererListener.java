/*
 * Listener that the Flutter renderer (io.flutter.embedding.engine.renderer.FlutterRenderer) tells
 * about its surface: onDetach when it stops rendering to the surface.
 */
package unnamed;

public interface RendererListener {
    void onDetach();
}
