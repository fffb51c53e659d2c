/*
 * Stand-in for io.flutter.embedding.engine.FlutterEngine: the engine of one Flutter view. Here it
 * holds only its DartExecutor (the channels); destroy drops the channels' handlers.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public void destroy() {
        dartExecutor = new DartExecutor();
    }
}
