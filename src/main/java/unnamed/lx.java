/*
 * The camera factory adapter, over its component graph (j4).
 */
package unnamed;

public final class lx {
    public lx(j4 component) {
    }
}
