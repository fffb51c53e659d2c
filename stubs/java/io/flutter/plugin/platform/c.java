/*
 * Stand-in for io.flutter.plugin.platform.c, Flutter's platform-views controller (the name is the
 * one the app's code uses). It holds the platform views by id in t; a FlutterEngine takes one when
 * it is built.
 */
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

public class c {
    /** The platform views shown in the Flutter UI, by view id. */
    public final SparseArray<View> t = new SparseArray<>();

    public c() {
    }
}
