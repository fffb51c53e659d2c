/*
 * Stand-in for io.flutter.embedding.engine.renderer.FlutterRenderer, Flutter's renderer. It passes
 * surface changes to the engine bridge in flutterJNI, keeps the listeners added with addListener
 * and removed with removeListener, and in stopRenderingToSurface stops rendering to the surface and
 * tells each listener onDetach.
 */
package io.flutter.embedding.engine.renderer;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;
import java.util.List;

import unnamed.RendererListener;

public class FlutterRenderer {
    /** The engine bridge this renderer draws through. */
    public final FlutterJNI flutterJNI;

    private final List<RendererListener> listeners = new ArrayList<>();

    public FlutterRenderer(FlutterJNI jni) {
        this.flutterJNI = jni;
    }

    /** Adds a listener; adding one twice keeps one entry. */
    public void addListener(RendererListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes a listener; an absent one is ignored. */
    public void removeListener(RendererListener listener) {
        listeners.remove(listener);
    }

    /** Stops rendering to the surface and tells every listener it is detached. */
    public void stopRenderingToSurface() {
        flutterJNI.onSurfaceDestroyed();
        // A copy, since a listener may remove itself while being told.
        for (RendererListener listener : new ArrayList<>(listeners)) {
            listener.onDetach();
        }
    }
}
