/*
 * Posts the app's notifications through the platform NotificationManager of a context.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
    public final Context context;
    public final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    /**
     * Shows (or updates) the VPN status notification with title and text, as Notifier builds it;
     * a null title is the app name. When alert is false the update stays quiet (it does not sound
     * or vibrate again); when true it may alert like a new notification.
     */
    public void post(String title, String text, boolean alert) {
        String shownTitle = title != null ? title : context.getString(com.zallabex.lxbox.R.string.app_name);
        android.app.Notification notification = new Notifier(context).build(shownTitle, text);
        if (alert) {
            notification.flags &= ~android.app.Notification.FLAG_ONLY_ALERT_ONCE;
        } else {
            notification.flags |= android.app.Notification.FLAG_ONLY_ALERT_ONCE;
        }
        if (manager != null) {
            manager.notify(Notifier.NOTIFICATION_ID, notification);
        }
    }
}
