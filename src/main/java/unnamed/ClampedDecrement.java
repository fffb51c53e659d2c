/*
 * Decrements an int by one but never below zero: 5 becomes 4, while 0 and -3 both become 0.
 */
package unnamed;

import java.util.function.IntUnaryOperator;

public final class ClampedDecrement implements IntUnaryOperator {
    @Override
    public final int applyAsInt(int n) {
        if (n > 0) {
            return n - 1;
        }
        return 0;
    }
}
