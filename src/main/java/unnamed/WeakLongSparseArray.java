/*
 * Keeps a map from long keys to references in two parallel arrays sorted by key, where size counts
 * the slots in use. Removed entries stay in place as EmptySentinel.DELETED, and garbage records
 * that such holes exist. put binary-searches the keys, reuses a hole if the key lands on one,
 * squeezes holes out only when the arrays are full, grows them if still needed and then shifts
 * entries to insert. toString squeezes out holes first, so indices 0..size-1 all hold live
 * entries.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public final class WeakLongSparseArray implements Cloneable {
    /**
     * Set while some slot below size holds the DELETED sentinel. Compaction clears it.
     */
    public boolean garbage;
    /**
     * Sorted ascending over the first size slots. Only these slots are searched.
     */
    public long[] keys;
    /**
     * values[i] belongs to keys[i]. Slots at or above size are null or unused.
     */
    public Object[] values;
    public int size;

    public final void put(long key, WeakReference reference) {
        Object deleted = EmptySentinel.DELETED;
        // A negative result is the complement of the insertion point, which the next steps read
        // with ~found.
        int found = PluginHelpers.binarySearchLongs(this.keys, this.size, key);
        if (found >= 0) {
            this.values[found] = reference;
            return;
        }
        int insertIndex = ~found;
        int currentSize = this.size;
        if (insertIndex < currentSize) {
            Object[] currentValues = this.values;
            // The key sorts between its neighbours, so a deleted slot at its insertion point can
            // be refilled without shifting anything.
            if (currentValues[insertIndex] == deleted) {
                this.keys[insertIndex] = key;
                currentValues[insertIndex] = reference;
                return;
            }
        }
        // Compaction runs only when holes exist and the arrays are full, which may avoid growing
        // them. It moves live entries down and nulls the old slots. Indices change, so the
        // insertion point is searched again over the live count.
        if (this.garbage && currentSize >= this.keys.length) {
            Object[] currentValues = this.values;
            int live = 0;
            for (int i = 0; i < currentSize; i++) {
                Object value = currentValues[i];
                if (value != deleted) {
                    if (i != live) {
                        long[] currentKeys = this.keys;
                        currentKeys[live] = currentKeys[i];
                        currentValues[live] = value;
                        currentValues[i] = null;
                    }
                    live++;
                }
            }
            this.garbage = false;
            this.size = live;
            insertIndex = ~PluginHelpers.binarySearchLongs(this.keys, live, key);
        }
        int grownSize = this.size;
        if (grownSize >= this.keys.length) {
            // grow to the next power of two minus 12 bytes, counted in 8-byte slots
            int byteSize = (grownSize + 1) * 8;
            for (int shift = 4; shift < 32; shift++) {
                int candidate = (1 << shift) - 12;
                if (byteSize <= candidate) {
                    byteSize = candidate;
                    break;
                }
            }
            int length = byteSize / 8;
            this.keys = Arrays.copyOf(this.keys, length);
            this.values = Arrays.copyOf(this.values, length);
        }
        // Entries from the insertion point to the end move one slot right to make room. Keys are
        // moved with System.arraycopy, and values are moved by ArrayCopyUtils.shift over the same
        // positions.
        int moveCount = this.size - insertIndex;
        if (moveCount != 0) {
            long[] currentKeys = this.keys;
            int next = insertIndex + 1;
            // Throws NullPointerException if keys is null.
            currentKeys.getClass();
            System.arraycopy(currentKeys, insertIndex, currentKeys, next, moveCount);
            Object[] currentValues = this.values;
            ArrayCopyUtils.shift(next, insertIndex, this.size, currentValues, currentValues);
        }
        this.keys[insertIndex] = key;
        this.values[insertIndex] = reference;
        this.size++;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly. Cloning both arrays means later puts on the
        // copy do not change this map, but the stored references are still shared.
        Object clone = super.clone();
        clone.getClass();
        WeakLongSparseArray copy = (WeakLongSparseArray) clone;
        copy.keys = (long[]) this.keys.clone();
        copy.values = (Object[]) this.values.clone();
        return copy;
    }

    @Override
    public final String toString() {
        // Removes holes first, so that every printed index is a live entry.
        Object deleted = EmptySentinel.DELETED;
        if (this.garbage) {
            int currentSize = this.size;
            long[] currentKeys = this.keys;
            Object[] currentValues = this.values;
            int live = 0;
            for (int i = 0; i < currentSize; i++) {
                Object value = currentValues[i];
                if (value != deleted) {
                    if (i != live) {
                        currentKeys[live] = currentKeys[i];
                        currentValues[live] = value;
                        currentValues[i] = null;
                    }
                    live++;
                }
            }
            this.garbage = false;
            this.size = live;
        }
        // An empty map, or one holding only deleted entries, prints as {}.
        if (this.size <= 0) {
            return "{}";
        }
        // Starts with room for about 28 characters per entry.
        StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        int count = this.size;
        for (int index = 0; index < count; index++) {
            if (index > 0) {
                sb.append(", ");
            }
            int keySize = this.size;
            if (index < 0 || index >= keySize) {
                IndexErrors.throwOutOfBounds(StringConcat.of(index, "Expected index to be within 0..size()-1, but was "));
                return null;
            }
            if (this.garbage) {
                long[] currentKeys = this.keys;
                Object[] currentValues = this.values;
                int live = 0;
                for (int i = 0; i < keySize; i++) {
                    Object value = currentValues[i];
                    if (value != deleted) {
                        if (i != live) {
                            currentKeys[live] = currentKeys[i];
                            currentValues[live] = value;
                            currentValues[i] = null;
                        }
                        live++;
                    }
                }
                this.garbage = false;
                this.size = live;
            }
            sb.append(this.keys[index]);
            sb.append('=');
            int valueSize = this.size;
            if (index < 0 || index >= valueSize) {
                IndexErrors.throwOutOfBounds(StringConcat.of(index, "Expected index to be within 0..size()-1, but was "));
                return null;
            }
            if (this.garbage) {
                long[] currentKeys = this.keys;
                Object[] currentValues = this.values;
                int live = 0;
                for (int i = 0; i < valueSize; i++) {
                    Object value = currentValues[i];
                    if (value != deleted) {
                        if (i != live) {
                            currentKeys[live] = currentKeys[i];
                            currentValues[live] = value;
                            currentValues[i] = null;
                        }
                        live++;
                    }
                }
                this.garbage = false;
                this.size = live;
            }
            // append uses the stored reference's own toString, not the object it refers to.
            Object value = this.values[index];
            if (value != sb) {
                sb.append(value);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
