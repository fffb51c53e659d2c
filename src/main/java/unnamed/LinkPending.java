/*
 * A link being brought up.
 */
package unnamed;

public final class LinkPending extends LinkState {
    @Override
    public String toString() {
        return "Pending";
    }
}
