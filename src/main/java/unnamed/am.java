/*
 * A camera pipe, built from its configuration (wl).
 */
package unnamed;

public final class am {
    public am(wl config) {
    }
}
