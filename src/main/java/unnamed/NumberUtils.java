/*
 * Parses decimal text into numbers, answering null instead of throwing when the text is not a
 * number that fits the type.
 */
package unnamed;

public final class NumberUtils {
    public static Long toLongOrNull(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer toIntOrNull(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
