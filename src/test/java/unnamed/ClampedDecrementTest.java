/*
 * The clamp rule of ClampedDecrement: one less, never below zero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClampedDecrementTest {
    @Test
    public void decrementsDownToZeroOnly() {
        ClampedDecrement op = new ClampedDecrement();
        assertEquals(4, op.applyAsInt(5));
        assertEquals(0, op.applyAsInt(0));
        assertEquals(0, op.applyAsInt(-3));
    }
}
