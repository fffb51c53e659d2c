/*
 * A link that is up.
 */
package unnamed;

public final class LinkReady extends LinkState {
    @Override
    public String toString() {
        return "Ready";
    }
}
