/*
 * Stand-in for io.flutter.embedding.engine.FlutterJNI, the Flutter engine's native bridge. No
 * engine runs in this build: the bridge takes the surface changes it is handed (nothing draws on
 * the surface), reports that SurfaceControl is not used, and writes trace messages to the log.
 */
package io.flutter.embedding.engine;

import android.util.Log;

public class FlutterJNI {
    private static final String TAG = "FlutterJNI";

    /** Trace hook of the engine: the message goes to the log. */
    public static void trace(String message) {
        Log.d(TAG, message);
    }

    /** Whether the engine renders through SurfaceControl; the stand-in never does. */
    public boolean IsSurfaceControlEnabled() {
        return false;
    }

    /** The new size of the surface the engine would draw on; no engine draws here. */
    public void onSurfaceChanged(int width, int height) {
    }

    /** The surface is gone; no engine draws here. */
    public void onSurfaceDestroyed() {
    }
}
