/*
 * Stand-in for io.flutter.embedding.engine.FlutterJNI, the Flutter engine's native bridge. No
 * engine runs in this build: the bridge keeps the surface state it is handed, reports that
 * SurfaceControl is not used, and writes trace messages to the log.
 */
package io.flutter.embedding.engine;

import android.util.Log;

public class FlutterJNI {
    private static final String TAG = "FlutterJNI";

    private int surfaceWidth;
    private int surfaceHeight;

    /** Trace hook of the engine: the message goes to the log. */
    public static void a(String message) {
        Log.d(TAG, message);
    }

    /** Whether the engine renders through SurfaceControl; the stand-in never does. */
    public boolean IsSurfaceControlEnabled() {
        return false;
    }

    /** Records the new size of the surface the engine draws on. */
    public void onSurfaceChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void onSurfaceDestroyed() {
        surfaceWidth = 0;
        surfaceHeight = 0;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }
}
