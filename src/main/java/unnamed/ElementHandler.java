/*
 * Reached when a list that must hold no element to handle yields one.
 */
package unnamed;

public final class ElementHandler {
    public static void handle() {
        throw new IllegalStateException("Collection contains an element that cannot be handled.");
    }
}
