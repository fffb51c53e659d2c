/*
 * Collection helpers: joinToString joins the elements' strings with a separator, between an
 * optional prefix and postfix (null means none), each element written by transform when given.
 */
package unnamed;

public final class Iterables {
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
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
