/*
 * Answers about the VPN's status notification: whether the app's ongoing (status) notification is
 * showing, and a snapshot of whether the tunnel is connected and whether notifications may be shown.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

public final class VpnStatus {
    public static boolean isNotificationPresent() {
        Context context = AppContexts.get();
        if (context == null) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        for (StatusBarNotification active : manager.getActiveNotifications()) {
            if ((active.getNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0) {
                return true;
            }
        }
        return false;
    }

    public static VpnState snapshot(Context context) {
        boolean connected = VpnHolder.state.status == TunnelStatus.Started;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int level = manager != null ? manager.getImportance() : 0;
        return new VpnState(connected, level);
    }
}
