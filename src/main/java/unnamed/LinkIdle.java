/*
 * The idle link state; a single instance.
 */
package unnamed;

public final class LinkIdle extends LinkState {
    public static final LinkIdle INSTANCE = new LinkIdle();

    private LinkIdle() {
    }

    @Override
    public String toString() {
        return "Idle";
    }
}
