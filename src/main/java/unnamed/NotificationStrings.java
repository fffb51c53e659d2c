/*
 * Process-wide strings of the :bg side that the UI sets and the VPN service reads: the title and
 * text of the status notification (null title means the app name, empty text means the default
 * text), and the in-memory copy of the current config JSON, dropped when the UI saves a new one.
 */
package unnamed;

public final class NotificationStrings {
    public static volatile String title;
    public static volatile String text = "";
    public static volatile String cachedConfig;

    /**
     * Appends one element of a joined list: through transform when one is given, else as text
     * (character sequences and characters as they are, anything else by String.valueOf).
     */
    public static void appendElement(StringBuilder builder, Object element, Function1 transform) {
        if (transform != null) {
            builder.append((CharSequence) transform.invoke(element));
        } else if (element == null || element instanceof CharSequence) {
            builder.append((CharSequence) element);
        } else if (element instanceof Character) {
            builder.append(((Character) element).charValue());
        } else {
            builder.append(String.valueOf(element));
        }
    }
}
