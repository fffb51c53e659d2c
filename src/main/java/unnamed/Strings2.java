/*
 * CharSequence tests shared by the call handlers.
 */
package unnamed;

public final class Strings2 {
    /** True when s is null, empty or holds only whitespace. */
    /** The parts of s between the delimiters, in order; empty parts are kept. */
    public static java.util.List split(String s, char[] delimiters) {
        java.util.List parts = new java.util.ArrayList();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            for (char d : delimiters) {
                if (c == d) {
                    parts.add(s.substring(start, i));
                    start = i + 1;
                    break;
                }
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** s without leading and trailing whitespace (Character.isWhitespace). */
    public static CharSequence trim(String s) {
        int start = 0;
        int end = s.length();
        while (start < end && Character.isWhitespace(s.charAt(start))) start++;
        while (end > start && Character.isWhitespace(s.charAt(end - 1))) end--;
        return s.subSequence(start, end);
    }

    /** The part of s before the first delimiter, or all of s when there is none. */
    public static String substringBefore(String s, char delimiter) {
        int index = s.indexOf(delimiter);
        return index < 0 ? s : s.substring(0, index);
    }

    /** Whether s contains part; with ignoreCase, letters are compared without case. */
    public static boolean contains(CharSequence s, CharSequence part, boolean ignoreCase) {
        if (!ignoreCase) {
            return s.toString().contains(part);
        }
        String text = s.toString();
        String p = part.toString();
        for (int i = 0; i + p.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, p, 0, p.length())) {
                return true;
            }
        }
        return false;
    }
}
