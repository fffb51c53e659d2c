/*
 * Builds messages that put a number between a prefix and a suffix.
 */
package unnamed;

public final class RuntimeHelpers {
    public static String concat(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static StringBuilder builderOf(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
