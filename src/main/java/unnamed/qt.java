/*
 * Collection helpers: F0 copies a collection of numbers into a long array; w0 joins the elements'
 * strings with a separator, between an optional prefix and postfix (null means none), each
 * element written by transform when given.
 */
package unnamed;

import java.util.Collection;

public final class qt {
    public static long[] F0(Collection numbers) {
        long[] out = new long[numbers.size()];
        int i = 0;
        for (Object n : numbers) {
            out[i++] = ((Number) n).longValue();
        }
        return out;
    }

    public static String w0(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Function1 transform, int defaults) {
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(separator != null ? separator : ", ");
            }
            first = false;
            sb.append(transform != null ? transform.invoke(item) : item);
        }
        if (postfix != null) {
            sb.append(postfix);
        }
        return sb.toString();
    }
}
