/*
 * The camera pipe's threads: its executor and the flags saying which of its pools to create.
 */
package unnamed;

public final class yl {
    public final ia1 executor;
    public final int flags;

    public yl(ia1 executor, int flags) {
        this.executor = executor;
        this.flags = flags;
    }
}
