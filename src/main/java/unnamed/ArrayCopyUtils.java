/*
 * Array helpers: joining the elements of a byte array into one string.
 */
package unnamed;

public final class ArrayCopyUtils {
    /** A read-only set of the elements, in their order, without duplicates. */
    public static java.util.Set setOf(Object[] elements) {
        return java.util.Collections.unmodifiableSet(new java.util.LinkedHashSet(java.util.Arrays.asList(elements)));
    }

    /** A set holding the array's elements, in their order. */
    public static java.util.Set toSet(Object[] elements) {
        return new java.util.LinkedHashSet(java.util.Arrays.asList(elements));
    }

    /**
     * Joins the bytes with separator, each one written by transform, or in decimal when transform
     * is null. defaults is the mask of the arguments left at their defaults (no prefix, postfix or
     * limit here), so it changes nothing in the output.
     */
    public static Object joinToString(byte[] bytes, CharSequence separator, FormatFunction transform, int defaults) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(transform != null ? String.valueOf(transform.invoke(bytes[i])) : String.valueOf(bytes[i]));
        }
        return sb.toString();
    }
}
