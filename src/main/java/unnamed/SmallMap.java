/*
 * A hash map sized for a few entries.
 */
package unnamed;

import java.util.HashMap;

public final class SmallMap extends HashMap<Object, Object> {
    public SmallMap(int initialCapacity) {
        super(initialCapacity);
    }
}
