/*
 * When b is called, it notifies every eb0 listener registered in the engine, disposes every view
 * held by two platform-view controllers, and clears engine.k.b. Calling a does nothing.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashSet;

public final class PlatformViewsDisposer implements eb0 {
    public final fb0 engine;

    public PlatformViewsDisposer(fb0 engine) {
        this.engine = engine;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
        fb0 engine = this.engine;
        for (eb0 listener : (HashSet<eb0>) engine.v) {
            listener.b();
        }
        io.flutter.plugin.platform.PlatformViewsController controller = engine.s;
        SparseArray views = controller.platformViews;
        // Always targets the key at index 0 and loops while the array is non-empty, so it ends
        // only if each E.t call removes that view from t; the second loop relies on y.l in the
        // same way.
        while (views.size() > 0) {
            controller.E.t(views.keyAt(0));
        }
        x01 secondaryController = engine.t;
        SparseArray secondaryViews = secondaryController.q;
        while (secondaryViews.size() > 0) {
            secondaryController.y.l(secondaryViews.keyAt(0));
        }
        engine.k.b = null;
    }
}
