/*
 * Two jobs under one name. Built with the application (in :bg), it owns the app's notification
 * channel for the VPN status and builds that notification, with the actions that the settings
 * enable while the service runs. Built with a reply, a boolean and a
 * kind, it is a main-thread task that answers the reply with the boolean (each kind is one call
 * site: running state, reload result, permission result, ...).
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import kotlin.Unit;

public final class Notifier implements BoxTask {
    /** The channel of the VPN status notification. */
    public static final String CHANNEL_ID = "service";
    public static final int NOTIFICATION_ID = 1;

    public final Context context;
    public final MethodReply reply;
    public final boolean value;

    public Notifier(Context context) {
        this.context = context;
        this.reply = null;
        this.value = false;
        createChannel();
    }

    public Notifier(MethodReply reply, boolean value, int kind) {
        this.context = null;
        this.reply = reply;
        this.value = value;
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "VPN status", NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * The ongoing VPN status notification with title and text; a tap opens the app. While the
     * service runs it offers the actions that SharedUtils.isNotificationEnabled allows: Stop and
     * Restart as broadcasts to the service's receiver, Send opening the Taildrop clip screen.
     */
    public final Notification build(String title, String text) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        com.zallabex.lxbox.vpn.BoxVpnService service = com.zallabex.lxbox.vpn.BoxVpnService.instance;
        if (service != null) {
            if (SharedUtils.isNotificationEnabled(service, "stop")) {
                builder.addAction(action(context, com.zallabex.lxbox.R.string.notification_stop,
                        broadcast(context, 0, new Intent("com.zallabex.lxbox.ACTION_STOP"))));
            }
            if (SharedUtils.isNotificationEnabled(service, "restart")) {
                builder.addAction(action(context, com.zallabex.lxbox.R.string.notification_restart,
                        broadcast(context, 0, new Intent("com.zallabex.lxbox.ACTION_RELOAD"))));
            }
            if (SharedUtils.isNotificationEnabled(service, "send")) {
                Intent clip = new Intent(context, com.zallabex.lxbox.vpn.TaildropClipActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.addAction(action(context, com.zallabex.lxbox.R.string.notification_send,
                        PendingIntent.getActivity(context, 1, clip, PendingIntent.FLAG_IMMUTABLE)));
            }
        }
        return builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    /** A notification action: its label and what a tap on it sends. */
    public static Notification.Action action(Context context, int label, PendingIntent intent) {
        return new Notification.Action.Builder(null, context.getString(label), intent).build();
    }

    /** A tap that broadcasts intent to this app, where the running service's receiver takes it. */
    public static PendingIntent broadcast(Context context, int requestCode, Intent intent) {
        return PendingIntent.getBroadcast(context, requestCode, intent.setPackage(context.getPackageName()),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Shows or updates the status notification. */
    public final void show(String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, build(title, text));
        }
    }

    /** As a task: answers the reply with the boolean. */
    @Override
    public final Object startConnectionTest() {
        reply.success(Boolean.valueOf(value));
        return Unit.INSTANCE;
    }
}
