/*
 * The camera pipe's threads: its executor and the flags saying which of its pools to create.
 */
package unnamed;

public final class yl {
    public yl(ia1 executor, int flags) {
    }
}
