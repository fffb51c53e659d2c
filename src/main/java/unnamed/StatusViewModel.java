/*
 * The running VPN service's own state in the :bg process: its lifecycle state, its main-thread
 * handler and coroutine scope, the core lane (CORE) on which pause, wake, reset and reload run in
 * order, the pause and wake stamps, the latest wake job, and the broadcast receiver (a
 * VpnStatusReceiver in service mode) that turns screen, idle and notification actions (the status
 * notification's and the Taildrop notifications') into work on the service.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class StatusViewModel {
    /** Runs the service's core work one task at a time. */
    public static final SerialDispatcher CORE = new SerialDispatcher("lxbox-core");
    /** The service's status log: the latest lines (at most 500) given to appendLog, oldest first. */
    private static final java.util.ArrayDeque<String> logLines = new java.util.ArrayDeque<>();

    public static void appendLog(String line) {
        synchronized (logLines) {
            if (logLines.size() >= 500) {
                logLines.pollFirst();
            }
            logLines.addLast(line);
        }
    }

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(
            SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
    public volatile TunnelStatus state = TunnelStatus.Stopped;
    /** The core instance while it runs, null otherwise. */
    public final AtomicReference activeCore = new AtomicReference(null);
    /** elapsedRealtime of the last pause and wake. */
    public volatile long pausedAtMs;
    public volatile long wokeAtMs;
    /** The latest wake coroutine, cancelled when a newer wake starts. */
    public volatile CancellableJob wakeJob;
    public volatile boolean receiverRegistered;
    private VpnStatusReceiver receiver;

    public StatusViewModel(Context context) {
        this.context = context;
    }

    /** True while a tunnel runs in this process. */
    public static volatile boolean running;
    /** Verbose core logging (the "core_logs_verbose" boot preference), set live by the UI. */
    public static volatile boolean verbose;
    /** The VPN service this state belongs to. */
    public volatile com.zallabex.lxbox.vpn.BoxVpnService vpnService;
    /** The core's command server (io.nekohasekai.libbox.CommandServer) while the core runs. */
    public final AtomicReference commandServer = new AtomicReference(null);
    /** elapsedRealtime of the last network reset. */
    public volatile long lastNetworkReset;

    // The stop and the core-call timeouts (CoreTimeoutAction, StopCoroutine).
    /** True from the start of a stop until the tunnel is reported Stopped. */
    public volatile boolean stopping;
    /** The current start of the service; replaced by each onStartCommand. */
    public volatile StartInfo startInfo = new StartInfo(0, 0);
    /** Counts reloads: a reload takes the next value, and moves it on again once done. */
    public final java.util.concurrent.atomic.AtomicInteger restartCounter = new java.util.concurrent.atomic.AtomicInteger(0);
    /** The generations of the last restart and start whose timeout fired. */
    public volatile int restartGen;
    public volatile int startGen;

    /** Logs one status line; a "WARN " prefix logs it as a warning. */
    public static void log(String line) {
        boolean warn = line.startsWith("WARN ");
        new DispatchPairFunction(1).apply(warn ? line.substring(5) : line, warn);
    }

    /**
     * Arms a core-call timeout: after timeoutMs, CoreTimeoutAction of kind (0 restart, 1 start)
     * checks whether the call of that generation is still running and force-stops it if so.
     */
    public void armTimeout(int kind, int generation, long timeoutMs) {
        handler.postDelayed(() -> Dispatch.launch(null, null, null, new CoreTimeoutAction(this, generation, timeoutMs, null, kind), 3), timeoutMs);
    }

    /**
     * Stops the tunnel at once because of message (a core call over its limit when fromCore),
     * without waiting behind the core lane, which the stuck call may hold. The message is kept
     * as the last core stop and reported as the stop's error.
     */
    public void stopWithMessage(String message, boolean fromCore) {
        com.zallabex.lxbox.vpn.BoxVpnService service = vpnService;
        if (service == null || stopping) {
            return;
        }
        PlatformUtils.writeLastCoreStop(service, message, null);
        service.beginStop();
        Thread thread = new Thread(() -> BoxService.stopNow(service, message, fromCore), "lxbox-stop");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the tunnel and the service (ServiceTask 6 and 7); reason goes to the log. */
    public void performStop(String reason) {
        com.zallabex.lxbox.vpn.BoxVpnService service = vpnService;
        if (service != null) {
            service.performStop(reason);
        }
    }

    /** Runs the saved config again in the running core (ServiceTask 8). */
    public void serviceReload() {
        com.zallabex.lxbox.vpn.BoxVpnService service = vpnService;
        if (service != null) {
            service.reloadService();
        }
    }

    /** The helper that shows the status notification. */
    public NotificationHelper notifications() {
        return new NotificationHelper(context);
    }

    /** Stops the tunnel on the core lane. */
    public void stop() {
        CORE.run("stop", new ServiceTask(this, 7));
    }

    /** Stops the tunnel at once, whatever it is doing, on the core lane. */
    public void forceStop(String reason, boolean fromUser) {
        CORE.run("forceStop", new ServiceTask(this, 6));
    }

    /** Registers the service's receiver for the actions it handles; a second call does nothing. */
    public synchronized void registerReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
        filter.addAction("com.zallabex.lxbox.ACTION_UPDATE_NOTIFICATION");
        filter.addAction("com.zallabex.lxbox.ACTION_RECONNECT");
        filter.addAction("com.zallabex.lxbox.ACTION_STOP");
        filter.addAction("com.zallabex.lxbox.ACTION_FORCE_STOP");
        filter.addAction("com.zallabex.lxbox.ACTION_RESET_NETWORK");
        filter.addAction("com.zallabex.lxbox.ACTION_RELOAD");
        filter.addAction("com.zallabex.lxbox.ACTION_TAILDROP_CANCEL");
        filter.addAction("com.zallabex.lxbox.ACTION_TAILDROP_DELETE");
        receiver = new VpnStatusReceiver(this, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        receiverRegistered = true;
    }

    /** Unregisters the receiver registered by registerReceiver. */
    public synchronized void unregisterReceiver() {
        if (!receiverRegistered) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        receiver = null;
        receiverRegistered = false;
    }
}
