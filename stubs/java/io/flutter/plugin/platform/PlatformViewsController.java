/*
 * Stand-in for io.flutter.plugin.platform.PlatformViewsController, Flutter's platform-views
 * controller. It holds the platform views by id in platformViews; a FlutterEngine takes one when
 * it is built.
 */
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

public class PlatformViewsController {
    /** The platform views shown in the Flutter UI, by view id. */
    public final SparseArray<View> platformViews = new SparseArray<>();

    public PlatformViewsController() {
    }
}
