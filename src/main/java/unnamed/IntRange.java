/*
 * An inclusive progression of ints from first to last by step; empty when first is past last.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Inclusive int progression with a non-zero step of either sign. Its iterator counts in a long, so
 * stepping past the int range ends the iteration instead of wrapping around. All empty ranges
 * compare equal and share one hash, whatever their bounds.
 */
public final class IntRange implements Iterable<Integer> {
    /**
     * 1..0 with step 1 has first past last, so this is the standard empty range.
     */
    public static final IntRange empty = new IntRange(1, 0, 1);

    public final int first;
    public final int last;
    public final int step;

    public IntRange(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = first;
        this.last = last;
        this.step = step;
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            // A long cursor: for 0..Integer.MAX_VALUE step 1, the last next() moves it to
            // 2147483648, so hasNext turns false instead of wrapping to a negative int.
            private long next = first;

            @Override
            public boolean hasNext() {
                return step > 0 ? next <= last : next >= last;
            }

            @Override
            public Integer next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                int value = (int) next;
                next += step;
                return value;
            }
        };
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IntRange)) {
            return false;
        }
        IntRange range = (IntRange) other;
        // Two empty ranges are equal whatever their fields, so 5..1 step 1 equals 1..0 step 1;
        // hashCode gives -1 for every empty range to match.
        return (isEmpty() && range.isEmpty()) || (first == range.first && last == range.last && step == range.step);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? -1 : 31 * (31 * first + last) + step;
    }

    @Override
    public String toString() {
        // A negative step prints as downTo with its magnitude, so first 5, last 1, step -2 gives 5
        // downTo 1 step 2.
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + -step;
    }
}
