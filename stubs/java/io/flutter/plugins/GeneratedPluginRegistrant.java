/*
 * Stand-in for io.flutter.plugins.GeneratedPluginRegistrant, which the Flutter tool generates to
 * register the app's plugins with an engine. No Dart side and no plugins are part of this build,
 * so there is nothing to register; the app's code finds it through reflection.
 */
package io.flutter.plugins;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }
}
