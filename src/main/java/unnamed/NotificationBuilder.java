/*
 * Builds a platform Notification from fields its caller fills in: the small icon (set on
 * notification.icon), title, text, expanded-text style, category, tap intent and flags such as
 * FLAG_AUTO_CANCEL (16). Text longer than 5120 characters is cut by limitLength, as the system
 * would otherwise drop it.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public final class NotificationBuilder {
    private static final int MAX_TEXT = 5 * 1024;

    public final Context context;
    public final String channelId;
    /** Holds the fields set directly on the result (icon). */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public String category;
    public PendingIntent contentIntent;
    public TextStyle style;
    private int flags;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitLength(CharSequence text) {
        if (text != null && text.length() > MAX_TEXT) {
            return text.subSequence(0, MAX_TEXT);
        }
        return text;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }

    public void enableFlag(int flag) {
        flags |= flag;
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        builder.setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setCategory(category)
                .setContentIntent(contentIntent)
                .setAutoCancel((flags & Notification.FLAG_AUTO_CANCEL) != 0);
        if (style != null && style.bigText != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        }
        Notification built = builder.build();
        built.flags |= flags;
        return built;
    }
}
