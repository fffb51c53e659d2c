/*
 * The expanded-text style of a notification built by NotificationBuilder: bigText is shown when
 * the notification is expanded. kind and flag are kept as the builder's callers give them.
 */
package unnamed;

public final class TextStyle {
    public final int kind;
    public final boolean flag;
    public CharSequence bigText;

    public TextStyle(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
