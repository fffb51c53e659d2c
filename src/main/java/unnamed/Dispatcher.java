/*
 * Thread checks of the UI code.
 */
package unnamed;

public final class Dispatcher {
}
