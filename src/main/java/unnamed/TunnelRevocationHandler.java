/*
 * Tells the user, once, that the system took the VPN away (another VPN app was started, or the
 * permission was withdrawn) while the app was not on screen. The :bg service records the fact as
 * "tunnel_revoked" in the native cache preferences; handle clears it and posts a notification.
 */
package unnamed;

import com.zallabex.lxbox.R;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class TunnelRevocationHandler {
    public static final TunnelRevocationHandler INSTANCE = new TunnelRevocationHandler();
    public static final String CHANNEL_ID = "vpn_alerts";
    public static final int NOTIFICATION_ID = 3;

    private TunnelRevocationHandler() {
    }

    public final void handle() {
        Context context = AppContexts.get();
        if (context == null) {
            return;
        }
        NativeCacheStore.instance.getPrefs(context).edit().remove("tunnel_revoked").apply();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.vpn_alerts_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(NOTIFICATION_ID, builder
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getString(R.string.tunnel_revoked_title))
                .setContentText(context.getString(R.string.tunnel_revoked_text))
                .setAutoCancel(true)
                .build());
    }
}
