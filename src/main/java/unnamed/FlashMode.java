/*
 * Wraps an integer flash mode with value semantics, so any two FlashMode objects holding the same
 * number are equal and hash alike.
 */
package unnamed;

public final class FlashMode {

    // Builds a list of the modes 0, 1 and 2; the result is not kept.
    static {
        CollectionHelpers.listOf(new FlashMode[]{new FlashMode(0), new FlashMode(1), new FlashMode(2)});
    }

    public final int mValue;

    public FlashMode(int value) {
        mValue = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FlashMode) {
            // Only the integer is compared, so FlashMode(1) equals every other FlashMode(1).
            return mValue == ((FlashMode) o).mValue;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(mValue);
    }

    @Override
    public String toString() {
        return "FlashMode(value=" + mValue + ")";
    }

}
