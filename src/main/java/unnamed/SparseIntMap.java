/*
 * Integer keys and object values kept in parallel arrays, where only the first mSize slots count.
 * Clone copies both arrays, so later changes to one map's slots don't reach the other, though the
 * value objects themselves are shared.
 */
package unnamed;

public final class SparseIntMap implements Cloneable {
    public int[] mKeys;
    public Object[] mValues;
    public int mSize;

    @Override
    public final Object clone() throws CloneNotSupportedException {
        SparseIntMap sparseIntMap = (SparseIntMap) super.clone();
        sparseIntMap.mKeys = (int[]) this.mKeys.clone();
        sparseIntMap.mValues = (Object[]) this.mValues.clone();
        return sparseIntMap;
    }

    @Override
    public final String toString() {
        if (this.mSize <= 0) {
            return "{}";
        }
        // Sized at 28 characters per entry; for example, keys [3,7] with values ["a","b"] print as
        // "{3=a, 7=b}".
        StringBuilder sb = new StringBuilder(this.mSize * 28);
        sb.append('{');
        for (int i = 0; i < this.mSize; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(this.mKeys[i]);
            sb.append('=');
            Object obj = this.mValues[i];
            // A value that is the map itself prints as "(this Map)" instead of recursing into its
            // own toString.
            if (obj != this) {
                sb.append(obj);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
