/*
 * Stand-in for io.flutter.plugin.common.BinaryMessenger, the engine's channel transport between
 * the platform and Dart. In this stand-in, channels are looked up by name on the messenger
 * (DartExecutor) instead of passing encoded messages.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
