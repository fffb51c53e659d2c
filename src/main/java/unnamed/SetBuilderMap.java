/*
 * The map behind a set being built (SetBuilder): count counts its entries; finish() finishes it,
 * after which it no longer changes.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class SetBuilderMap extends LinkedHashMap {
    public int count;
    public boolean built;

    @Override
    public final Object put(Object key, Object value) {
        if (built) {
            throw new UnsupportedOperationException("built");
        }
        Object previous = super.put(key, value);
        count = size();
        return previous;
    }

    public final void finish() {
        built = true;
    }
}
