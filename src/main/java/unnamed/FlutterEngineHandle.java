/*
 * The engine handed to the generated plugin registrant, which registers each plugin with it.
 */
package unnamed;

public final class FlutterEngineHandle {
}
