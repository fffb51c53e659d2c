/*
 * Stand-in for io.flutter.embedding.engine.renderer.e, Flutter's renderer (the name is the one the
 * app's code uses). It passes surface changes to the engine bridge in a, keeps the listeners added
 * with a(listener) and removed with g(listener), and in j() stops rendering to the surface and
 * tells each listener onDetach.
 */
package io.flutter.embedding.engine.renderer;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;
import java.util.List;

import unnamed.RendererListener;

public class e {
    /** The engine bridge this renderer draws through. */
    public final FlutterJNI a;

    private final List<RendererListener> listeners = new ArrayList<>();

    public e(FlutterJNI jni) {
        this.a = jni;
    }

    /** Adds a listener; adding one twice keeps one entry. */
    public void a(RendererListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes a listener; an absent one is ignored. */
    public void g(RendererListener listener) {
        listeners.remove(listener);
    }

    /** Stops rendering to the surface and tells every listener it is detached. */
    public void j() {
        a.onSurfaceDestroyed();
        // A copy, since a listener may remove itself while being told.
        for (RendererListener listener : new ArrayList<>(listeners)) {
            listener.onDetach();
        }
    }
}
