/*
 * A camera pipe, built from its configuration (wl).
 */
package unnamed;

public final class am {
    public final wl config;

    public am(wl config) {
        this.config = config;
    }
}
