/*
 * The map behind a set being built (eb1): q counts its entries; b() finishes it, after which it no
 * longer changes.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class zs0 extends LinkedHashMap {
    public int q;
    public boolean built;

    @Override
    public final Object put(Object key, Object value) {
        if (built) {
            throw new UnsupportedOperationException("built");
        }
        Object previous = super.put(key, value);
        q = size();
        return previous;
    }

    public final void b() {
        built = true;
    }
}
