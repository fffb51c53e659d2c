/*
 * Starting the VPN service, and spotting a leftover of a dead one: its foreground notification
 * (id 1) can outlive the service process, and only a fresh start of the service that then stops
 * lets the system remove it.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

public final class ServiceStarter {
    /** The id the VPN service posts its foreground notification under. */
    public static final int NOTIFICATION_ID = Notifier.NOTIFICATION_ID;

    /** True when the status bar still shows this app's VPN notification (id 1). */
    public static boolean hasStaleNotification() {
        try {
            NotificationManager manager = (NotificationManager) AppContextUtils.appContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return false;
            }
            for (StatusBarNotification notification : manager.getActiveNotifications()) {
                if (notification.getId() == NOTIFICATION_ID) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // No answer counts as nothing left over.
        }
        return false;
    }

    /** Starts the service as a foreground service where the platform requires it (API 26+). */
    public static void startForegroundCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
