/*
 * The single "finished, nothing to return" value: a step that succeeded without a result hands
 * back Done.INSTANCE, and waiters complete their futures with it.
 */
package unnamed;

public final class Done {
    public static final Done INSTANCE = new Done();

    private Done() {
    }

    @Override
    public String toString() {
        return "Done";
    }
}
