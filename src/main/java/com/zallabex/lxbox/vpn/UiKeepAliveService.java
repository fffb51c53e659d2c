/*
 * The keep-alive service of the :ui process: a binding to it (held by the UI process while a window
 * is open or a background pass runs, and by :bg's KeepAlive during assistant calls) keeps the
 * process alive. When it is destroyed, UiTask 3 re-evaluates the binding on the main thread.
 */
package com.zallabex.lxbox.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zallabex.lxbox.MainActivity;

import unnamed.UiTask;

/**
 * A bound service whose only job is to hand back a plain Binder.
 */
public final class UiKeepAliveService extends Service {
    public final Binder binder = new Binder();

    @Override
    public final IBinder onBind(Intent i) {
        return binder;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // When the service is destroyed, UiTask(3) is posted to the main activity's handler
        // instead of being run here.
        MainActivity.uiHandler.post(new UiTask(3));
    }
}
