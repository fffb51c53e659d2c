/*
 * The notification channel the VPN's own notifications go on ("boxvpn_vpn_channel": the status
 * notification and the sign-in prompts). ensureCreated makes it on API 26+; creating it again
 * changes nothing.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zallabex.lxbox.R;

public final class NotificationChannels {
    public static final String VPN = "boxvpn_vpn_channel";

    public static void ensureCreated(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(VPN) == null) {
            manager.createNotificationChannel(new NotificationChannel(VPN,
                    context.getString(R.string.vpn_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
    }
}
