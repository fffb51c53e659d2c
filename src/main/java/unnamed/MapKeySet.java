/*
 * A live java.util.Set view over the keys of an ArrayMapCompat. Every query and removal goes
 * straight to the backing map, so a change made through either side shows in the other. Reads walk
 * the map by position through size and keyAt, and removals go through indexOfKey and removeAt.
 * Adding is refused, because a bare key cannot supply the value that a new map entry needs.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class MapKeySet implements Set {
    public final ArrayMapCompat map;

    public MapKeySet(ArrayMapCompat map) {
        this.map = map;
    }

    @Override
    public final boolean add(Object obj) {
        // Adding always throws, because the set has no value to store with a new key.
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.map.containsAllKeys(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        ArrayMapCompat arrayMapCompat = this.map;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Set)) {
            return false;
        }
        Set set = (Set) obj;
        try {
            // If the sizes match and the other set's keys are all present, both hold the same
            // keys. An exception thrown while comparing, such as from a set that rejects null or
            // foreign types, is caught and counts as not equal.
            if (arrayMapCompat.size != set.size() || !arrayMapCompat.containsAllKeys(set)) {
                return false;
            }
            return true;
        } catch (NullPointerException | ClassCastException unused) {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        ArrayMapCompat arrayMapCompat = this.map;
        int hashCode = 0;
        // Summing key hashes, with 0 for a null key, matches the Set.hashCode rule, so equal sets
        // of any kind hash alike. For example, keys "a" and "b" give 97 + 98 = 195.
        for (int i = arrayMapCompat.size - 1; i >= 0; i--) {
            Object keyAt = arrayMapCompat.keyAt(i);
            hashCode += keyAt == null ? 0 : keyAt.hashCode();
        }
        return hashCode;
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new MapKeyIterator(this.map, 0);
    }

    @Override
    public final boolean remove(Object obj) {
        ArrayMapCompat arrayMapCompat = this.map;
        // A negative index means the key is absent, so the map is left unchanged and false is
        // returned.
        int indexOfKey = arrayMapCompat.indexOfKey(obj);
        if (indexOfKey >= 0) {
            arrayMapCompat.removeAt(indexOfKey);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        return this.map.removeAllKeys(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        ArrayMapCompat arrayMapCompat = this.map;
        int i = arrayMapCompat.size;
        // Walking from the last index down means a removeAt never shifts an entry that has not
        // been checked yet.
        for (int i2 = i - 1; i2 >= 0; i2--) {
            if (!collection.contains(arrayMapCompat.keyAt(i2))) {
                arrayMapCompat.removeAt(i2);
            }
        }
        // The size before and after shows whether anything went. For example, 5 keys with 2 of
        // them missing from the collection gives 5 != 3, so the result is true.
        return i != arrayMapCompat.size;
    }

    @Override
    public final int size() {
        return this.map.size;
    }

    @Override
    public final Object[] toArray(Object[] objArr) {
        ArrayMapCompat arrayMapCompat = this.map;
        int i = arrayMapCompat.size;
        // An array too small for the keys is replaced by a new one of the same component type,
        // sized exactly to the key count.
        if (objArr.length < i) {
            objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), i);
        }
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = arrayMapCompat.keyAt(i2);
        }
        // When the caller's array is larger, only the slot right after the last key is cleared.
        // For example, 3 keys in an array of length 5 sets index 3 to null and leaves index 4
        // alone.
        if (objArr.length > i) {
            objArr[i] = null;
        }
        return objArr;
    }

    @Override
    public final Object[] toArray() {
        ArrayMapCompat arrayMapCompat = this.map;
        int i = arrayMapCompat.size;
        Object[] objArr = new Object[i];
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = arrayMapCompat.keyAt(i2);
        }
        return objArr;
    }
}
