/*
 * Shared values of the duration encoding: value is the number of low bits that tag the unit of an
 * encoded duration (1; a set bit means milliseconds).
 */
package unnamed;

public final class DurationConstants {
    public static final int value = 1;
}
