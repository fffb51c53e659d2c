/*
 * String tests shared by the call handlers.
 */
package unnamed;

public final class Strings {
    /** Whether s begins with prefix, comparing case-insensitively when ignoreCase is set. */
    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        if (!ignoreCase) {
            return s.startsWith(prefix);
        }
        return s.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
