/*
 * The expanded-text style of a notification built by NotificationBuilder: bigText is shown when
 * the notification is expanded.
 */
package unnamed;

public final class TextStyle {
    public CharSequence bigText;

    public TextStyle(int kind, boolean flag) {
    }
}
