/*
 * String helpers: a builder started from several parts, and a prefix test that can ignore case.
 */
package unnamed;

public final class StringHelpers {
    /** A StringBuilder holding the parts in order, ready for more appends. */
    public static StringBuilder builder(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    /** Whether text starts with prefix, comparing case-insensitively when ignoreCase is set. */
    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        if (!ignoreCase) {
            return text.startsWith(prefix);
        }
        return text.regionMatches(true, 0, prefix, 0, prefix.length());
    }
    public static String concatStrings(String first, String second, String third) {
        return first + second + third;
    }

    /** prefix, first, separator, second: "a in " 1 ".." 5 gives "a in 1..5". */
    public static String concatWithInts(String prefix, int first, String separator, int second) {
        return prefix + first + separator + second;
    }
}
