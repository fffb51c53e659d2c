/*
 * Starts the VPN after the device boots (or the app is updated) when the user turned on
 * "auto_start_vpn" and the VPN permission is still granted. It also records that the permission
 * was granted once ("vpn_granted"), so a later lost permission can be told apart from one never
 * given (wasVpnGranted). state tells what the last boot did: 0 not run, 1 started, 2 skipped.
 */
package com.zallabex.lxbox.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

public final class BootReceiver extends BroadcastReceiver {
    public static volatile int state;

    /** True when the VPN permission was seen granted at some point. */
    public static boolean wasVpnGranted(Context context) {
        return context.getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE).getBoolean("vpn_granted", false);
    }

    /** Records a granted permission. */
    public static void markVpnGranted(Context context) {
        context.getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE).edit().putBoolean("vpn_granted", true).apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (!Intent.ACTION_BOOT_COMPLETED.equals(action) && !Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            return;
        }
        boolean autoStart = context.getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE).getBoolean("auto_start_vpn", false);
        boolean granted = VpnService.prepare(context) == null;
        if (granted) {
            markVpnGranted(context);
        }
        if (autoStart && granted) {
            Log.i("BootReceiver", "starting the VPN after " + action);
            state = 1;
            BoxVpnService.start(context);
        } else {
            state = 2;
        }
    }
}
