/*
 * Stand-in for io.flutter.embedding.android.FlutterActivity: an Activity that hosts a Flutter
 * engine. onCreate makes the engine and lets the app configure it (configureFlutterEngine);
 * onDestroy destroys it.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /** The app registers its channels here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            flutterEngine.destroy();
            flutterEngine = null;
        }
    }
}
