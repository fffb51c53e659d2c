/*
 * Joins string parts into one string.
 */
package unnamed;

public final class StringJoin {
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }
}
