/*
 * Text helpers.
 */
package unnamed;

public final class TextUtil {
    /** prefix, the value, then suffix. */
    public static String surround(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
