/*
 * Handles broadcasts in one of two roles chosen by the mode set at construction. In mode 0 the
 * target is a BoxService, and each known action becomes a direct call on it, a post to its main
 * handler, or a task queued on StatusViewModel.CORE. In any other mode the target is a VpnPlugin, and
 * status broadcasts become an optional StatusSnapshot plus a StatusDispatch posted to the plugin's
 * handler. Pause and wake paths stamp pausedAtMs or wokeAtMs on the service before queuing their
 * task.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.zallabex.lxbox.R;
import com.zallabex.lxbox.vpn.BoxVpnService;
import kotlin.Unit;

/**
 * One class serves both roles; the role is fixed at construction and never changes afterwards.
 */
public final class VpnStatusReceiver extends BroadcastReceiver {
    public final int mode;
    /**
     * Must be a BoxService when mode is 0 and a VpnPlugin otherwise, or the cast in onReceive
     * throws ClassCastException.
     */
    public final Object target;

    public VpnStatusReceiver(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Mode 0 serves the VPN service's own actions; any other mode listens for the plugin's status broadcasts.
        switch (this.mode) {
            case 0: {
                StatusViewModel service = (StatusViewModel) this.target;
                // Starts as the plain success value and is replaced by a FailureResult only when a
                // guarded block throws. Result.exceptionOrNull then yields either the throwable
                // to log or null.
                Object outcome = Unit.INSTANCE;
                String action = intent.getAction();
                Log.d("BoxService",
                        StringHelpers.builder("[vpn] service.receiver.onReceive action=", action, " status=",
                                service.state.name(), " registered=")
                                .append(service.receiverRegistered).toString());
                // An intent with no action is logged above and then ignored.
                if (action == null) {
                    return;
                }
                switch (action) {
                    case "android.intent.action.SCREEN_OFF": {
                        Log.d("BoxService", "[vpn] SCREEN_OFF \u2192 pause");
                        // The pause time is recorded before the pause task is queued, so it is
                        // already set when that task runs on CORE.
                        service.pausedAtMs = SystemClock.elapsedRealtime();
                        StatusViewModel.CORE.run("pause(SCREEN_OFF)", new ServiceTask(service, 10));
                        break;
                    }
                    case "com.zallabex.lxbox.ACTION_UPDATE_NOTIFICATION": {
                        // A "delete" reason skips the status check entirely and only posts an
                        // IndexedTask carrying "delete" to the main handler.
                        if (PluginHelpers.equalsNullable(
                                intent.getStringExtra("com.zallabex.lxbox.extra.NOTIFICATION_REASON"), "delete")) {
                            service.handler.post(new DispatchTask(10, service, "delete"));
                            break;
                        }
                        // The notification is refreshed only while the service is Started. If
                        // NotificationStrings.text is "", the localized status_connected string is
                        // shown instead.
                        if (service.state == TunnelStatus.Started) {
                            try {
                                NotificationHelper updater = service.notifications();
                                String title = NotificationStrings.title;
                                String text = NotificationStrings.text;
                                if (text.length() == 0) {
                                    text = ResourceUtils.getString(service.context, R.string.status_connected);
                                }
                                updater.post(title, text, false);
                            } catch (Throwable e) {
                                outcome = new FailureWrapper(e);
                            }
                            Throwable error = Result.exceptionOrNull(outcome);
                            if (error != null) {
                                Log.e("BoxService", "ACTION_UPDATE_NOTIFICATION failed", error);
                            }
                        }
                        break;
                    }
                    case "android.intent.action.SCREEN_ON": {
                        // A missing or null background_mode counts as "never". Only the exact
                        // value "always" runs the wake step, but the rebind and the "screen_on"
                        // post that follow run on every SCREEN_ON.
                        String backgroundMode = service.context.getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE)
                                .getString("background_mode", "never");
                        if ((backgroundMode != null ? backgroundMode : "never").equals("always")) {
                            Log.d("BoxService", "[vpn] SCREEN_ON \u2192 wake");
                            service.wokeAtMs = SystemClock.elapsedRealtime();
                            StatusViewModel.CORE.run("wake(SCREEN_ON)", new ServiceTask(service, 11));
                            // Any earlier wake job is cancelled before a new one is launched, so
                            // wakeJob always refers to the latest wake coroutine.
                            CancellableJob job = service.wakeJob;
                            if (job != null) {
                                job.cancel(null);
                            }
                            service.wakeJob = Coroutines.launch(service.scope, null, null,
                                    new ServiceCoroutine(service, null, 1), 3);
                        }
                        Log.d("BoxService", "[vpn] SCREEN_ON \u2192 rebindStaleEndpoints");
                        StatusViewModel.CORE.run("rebindStaleEndpoints", new ServiceTask(service, 12));
                        service.handler.post(new DispatchTask(10, service, "screen_on"));
                        break;
                    }
                    case "com.zallabex.lxbox.ACTION_RECONNECT": {
                        Log.d("BoxService", "[vpn] receiver: ACTION_RECONNECT \u2192 BoxVpnService.reconnect()");
                        try {
                            Context applicationContext = service.context.getApplicationContext();
                            // Uses the application context rather than the service's own context
                            // for the reconnect call.
                            BoxVpnService.reconnect(applicationContext);
                        } catch (Throwable e) {
                            outcome = new FailureWrapper(e);
                        }
                        Throwable error = Result.exceptionOrNull(outcome);
                        if (error != null) {
                            Log.e("BoxService", "ACTION_RECONNECT failed", error);
                        }
                        break;
                    }
                    case "com.zallabex.lxbox.ACTION_STOP":
                        service.stop();
                        break;
                    case "android.os.action.DEVICE_IDLE_MODE_CHANGED": {
                        // Idle changes are ignored while activeCore holds null.
                        if (service.activeCore.get() == null) {
                            break;
                        }
                        // The power service is taken from AppContexts, not from the context
                        // argument.
                        PowerManager powerManager = (PowerManager) AppContexts.get().getSystemService("power");
                        // Entering idle pauses the core. Leaving idle wakes it and replaces
                        // wakeJob, the same way the "always" branch does on SCREEN_ON.
                        if (powerManager.isDeviceIdleMode()) {
                            service.pausedAtMs = SystemClock.elapsedRealtime();
                            StatusViewModel.CORE.run("pause(idle)", new ServiceTask(service, 0));
                            break;
                        }
                        service.wokeAtMs = SystemClock.elapsedRealtime();
                        StatusViewModel.CORE.run("wake(idle)", new ServiceTask(service, 1));
                        CancellableJob job = service.wakeJob;
                        if (job != null) {
                            job.cancel(null);
                        }
                        service.wakeJob = Coroutines.launch(service.scope, null, null,
                                new ServiceCoroutine(service, null, 1), 3);
                        break;
                    }
                    case "com.zallabex.lxbox.ACTION_FORCE_STOP":
                        service.forceStop(null, false);
                        break;
                    case "com.zallabex.lxbox.ACTION_RESET_NETWORK": {
                        Log.d("BoxService",
                                "[vpn] receiver: ACTION_RESET_NETWORK \u2192 cs.resetNetwork() (off-main)");
                        ServiceTask task = new ServiceTask(service, 9);
                        // goAsync lets onReceive return while the broadcast stays pending. The
                        // PendingResult goes with the task into the coroutine launched on
                        // service.scope.
                        BroadcastReceiver.PendingResult result = goAsync();
                        Coroutines.launch(service.scope, null, null,
                                new AsyncReceiverTask(task, "ACTION_RESET_NETWORK", result, null), 3);
                        break;
                    }
                    case "com.zallabex.lxbox.ACTION_RELOAD": {
                        Log.d("BoxService", "[vpn] receiver: ACTION_RELOAD \u2192 serviceReload() (off-main)");
                        ServiceTask task = new ServiceTask(service, 8);
                        // Same hand-off as ACTION_RESET_NETWORK, with a different task and label.
                        BroadcastReceiver.PendingResult result = goAsync();
                        Coroutines.launch(service.scope, null, null,
                                new AsyncReceiverTask(task, "ACTION_RELOAD", result, null), 3);
                        break;
                    }
                    case "com.zallabex.lxbox.ACTION_TAILDROP_CANCEL":
                    case "com.zallabex.lxbox.ACTION_TAILDROP_DELETE": {
                        // A Taildrop notification's Cancel (receiving) or Delete (saved file): its
                        // TaildropNotificationAction (kind 1 or 2) runs with the same hand-off.
                        String tag = intent.getStringExtra("tag");
                        String name = intent.getStringExtra("name");
                        boolean cancel = action.endsWith("CANCEL");
                        Object p1 = cancel ? intent.getStringExtra("sender_id")
                                : new NotificationSink(java.util.Objects.toString(intent.getStringExtra("sender_name"), ""),
                                        intent.getLongExtra("size", -1L));
                        TaildropNotificationAction task = new TaildropNotificationAction(service.context,
                                TaildropStore.notificationId(tag, name), tag, name, p1, cancel ? 1 : 2);
                        BroadcastReceiver.PendingResult result = goAsync();
                        Coroutines.launch(service.scope, null, null, new AsyncReceiverTask(task, action, result, null), 3);
                        break;
                    }
                    // Actions not listed above are ignored.
                    default:
                        break;
                }
                return;
            }
            default: {
                VpnPlugin plugin = (VpnPlugin) this.target;
                // A null intent yields a null action, which never matches, so nothing happens.
                if (PluginHelpers.equalsNullable(intent != null ? intent.getAction() : null,
                        "com.zallabex.lxbox.BROADCAST_STATUS")) {
                    String status = intent.getStringExtra("status");
                    // A broadcast without a status extra is dropped completely; no snapshot is
                    // built and nothing is dispatched.
                    if (status != null) {
                        String error = intent.getStringExtra("error");
                        boolean revoked = intent.getBooleanExtra("revoked", false);
                        String coreError = intent.getStringExtra("core_error");
                        String errorPart = error != null ? " error=".concat(error) : "";
                        String revokedPart = revoked ? " revoked=true" : "";
                        boolean hasSink = plugin.eventSink != null;
                        Log.d("VpnPlugin",
                                StringHelpers.builder("[vpn] plugin.statusReceiver.onReceive name=", status, errorPart,
                                        revokedPart, " sink=")
                                        .append(hasSink).toString());
                        StatusSnapshot snapshot = null;
                        // A snapshot is built only when ts_seq is present and the status string
                        // equals a TunnelStatus name exactly. For example, "Started" matches,
                        // while "started" leaves snapshot null. Absent ts_epoch,
                        // started_elapsed_ms or booleans default to 0 or false.
                        if (intent.hasExtra("ts_seq")) {
                            String statusName = intent.getStringExtra("status");
                            TunnelStatus matched = null;
                            for (TunnelStatus candidate : TunnelStatus.values()) {
                                if (PluginHelpers.equalsNullable(candidate.name(), statusName)) {
                                    matched = candidate;
                                    break;
                                }
                            }
                            if (matched != null) {
                                snapshot = new StatusSnapshot(intent.getLongExtra("ts_epoch", 0L),
                                        intent.getLongExtra("ts_seq", 0L),
                                        new StatusInfo(matched, intent.getBooleanExtra("revoked", false),
                                                intent.getLongExtra("started_elapsed_ms", 0L),
                                                intent.getBooleanExtra("session_allow_bypass", false)));
                            }
                        }
                        if (snapshot != null) {
                            // The snapshot is applied on the receiving thread before the dispatch
                            // is queued.
                            plugin.applySnapshot(snapshot);
                        }
                        // The raw status, error, revoked flag and core_error are dispatched even
                        // when no snapshot was built.
                        plugin.mainHandler.post(new StatusDispatch(status, error, revoked, coreError, this, plugin));
                    }
                }
                return;
            }
        }
    }
}
