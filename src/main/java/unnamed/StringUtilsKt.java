/*
 * String helpers in the Kotlin manner.
 */
package unnamed;

public final class StringUtilsKt {
    // The part of text after the first delimiter, or missing when the delimiter does not occur.
    public static String substringAfter(String text, String delimiter, String missing) {
        int index = text.indexOf(delimiter);
        return index == -1 ? missing : text.substring(index + delimiter.length());
    }
}
