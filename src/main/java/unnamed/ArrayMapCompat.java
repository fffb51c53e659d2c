/*
 * A Map over the parallel hashes and keysAndValues arrays inherited from ArraySet, where
 * keysAndValues holds two slots per entry. The key, entry and value views are created once, on
 * first request, and the same objects are returned afterwards.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Set;

public final class ArrayMapCompat extends ArraySet implements Map {
    public MapKeySet keySetView;
    public MapEntrySet entrySetView;
    public MapValues valuesView;
    public ArrayMapCompat(int startCapacity) {
        super(startCapacity);
    }

    @Override
    public final Set entrySet() {
        Object view = this.entrySetView;
        if (view == null) {
            view = new MapEntrySet(0, this);
            this.entrySetView = (MapEntrySet) view;
        }
        return (Set) view;
    }

    public final boolean containsAllKeys(Collection keys) {
        for (Object key : keys) {
            if (!super.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    public final boolean removeAllKeys(Collection keys) {
        // Returns true if at least one key was present, judged by comparing the entry count before
        // and after; absent or repeated keys change nothing.
        int before = this.count;
        for (Object key : keys) {
            super.remove(key);
        }
        return before != this.count;
    }

    @Override
    public final Set keySet() {
        Object view = this.keySetView;
        if (view == null) {
            view = new MapKeySet((ArrayMapCompat)this);
            this.keySetView = (MapKeySet) view;
        }
        return (Set) view;
    }

    @Override
    public final void putAll(Map source) {
        int oldSize = this.count;
        int newSize = source.size() + oldSize;
        int expectedOldSize = this.count;
        int[] hashes = this.hashes;
        // Grows both arrays to the exact combined size up front and counts every incoming key as
        // new: 3 entries plus 5 incoming give 8 hashes and 16 key-value slots, even if some keys
        // already exist.
        if (hashes.length < newSize) {
            this.hashes = Arrays.copyOf(hashes, newSize);
            Object[] arr = this.keysAndValues;
            this.keysAndValues = Arrays.copyOf(arr, newSize * 2);
        }
        // count is compared with the size read before the copy, and any change throws
        // ConcurrentModificationException before any entry is written.
        if (this.count != expectedOldSize) {
            throw new ConcurrentModificationException();
        }
        for (Object entryObj : source.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            Object key = entry.getKey();
            Object value = entry.getValue();
            this.put(key, value);
        }
    }

    @Override
    public final Collection values() {
        Object view = this.valuesView;
        if (view == null) {
            view = new MapValues(this);
            this.valuesView = (MapValues) view;
        }
        return (Collection) view;
    }
}
