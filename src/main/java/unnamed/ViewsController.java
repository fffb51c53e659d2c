/*
 * Keeps the platform views shown in the UI: the factories by view type, the views by id, and the
 * engine bridge (flutterJNI) that tells whether surface control is on.
 */
package unnamed;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.FlutterJNI;

public final class ViewsController {
    public volatile FlutterJNI flutterJNI;
    /** Makes a view for a creation request, by view type. */
    public final Map<String, Function1> factories = new HashMap<>();
    public final io.flutter.plugin.platform.PlatformViewsController views = new io.flutter.plugin.platform.PlatformViewsController();

    public View view(int viewId) {
        View view = views.platformViews.get(viewId);
        if (view == null) {
            throw new IllegalStateException("Platform view with id " + viewId + " doesn't exist");
        }
        return view;
    }
}
