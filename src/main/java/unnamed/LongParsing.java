/*
 * Parses a decimal long, giving null instead of throwing for text that is not one.
 */
package unnamed;

public final class LongParsing {
    public static Long parse(String text) {
        try {
            return Long.valueOf(Long.parseLong(text.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
