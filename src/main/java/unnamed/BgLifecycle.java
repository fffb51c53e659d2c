/*
 * Decides when the :bg process may exit. The core cannot be unloaded once set up, so "stopping the
 * core" means ending the process: calls are refused from then on (BG_EXITING, which BgClient
 * replays into a fresh process) and the process exits when the last call in flight has left.
 * schedule queues an idle check (BgLifecycleTask kind 0, in :bg only), which reads the state
 * below. Other parts report what keeps the process busy: holds, nativeWindows,
 * taildropBusy, probeActive, watchdogPending; abandoned marks a core given up on.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.zallabex.lxbox.vpn.BoxVpnService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class BgLifecycle {
    public static final BgLifecycle INSTANCE = new BgLifecycle();
    /** Guards the stop decision and stopScheduled. */
    public static final Object lock = new Object();

    /** The queued idle check, null when none; guarded by INSTANCE. */
    public static ScheduledFuture scheduledCheck;
    public static volatile boolean stopScheduled;
    public static volatile boolean abandoned;
    public static volatile boolean held;
    public static final AtomicInteger holds = new AtomicInteger(0);
    public static final AtomicInteger nativeWindows = new AtomicInteger(0);
    public static volatile boolean taildropBusy;
    public static volatile boolean probeActive;
    public static volatile boolean watchdogPending;

    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "lxbox-bg-lifecycle");
        t.setDaemon(true);
        return t;
    });

    /** Main-thread handler for delayed lifecycle steps (the final stop of quitApp). */
    public static final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());

    private BgLifecycle() {
    }

    /** True when no stop of the process has been decided yet, so a quit may schedule one. */
    public static boolean shouldQuit() {
        synchronized (lock) {
            return !stopScheduled;
        }
    }

    /** What keeps the process alive right now. */
    public static BgExitState readState(Context context) {
        TunnelStatus status = VpnHolder.state.status;
        int activeCalls;
        synchronized (CallGuard.lock) {
            activeCalls = CallGuard.depth;
        }
        return new BgExitState(
                status == TunnelStatus.Stopped,
                BoxVpnService.instance != null,
                Emitter.uiAttached,
                nativeWindows.get(),
                holds.get(),
                activeCalls,
                taildropBusy,
                watchdogPending,
                probeActive,
                status == TunnelStatus.Starting,
                BgEventPipeHolder.hasPendingFrames());
    }

    /**
     * Queues an idle check after delayMs. A check already queued stays unless replace is set or
     * the new one is due sooner.
     */
    public final synchronized void schedule(Context context, long delayMs, boolean replace) {
        // Only the :bg process ends itself when idle.
        if (ProcessInfo.processType.getValue() != ProcessType.Bg) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ScheduledFuture pending = scheduledCheck;
        if (pending != null && !pending.isDone()) {
            if (!replace && pending.getDelay(TimeUnit.MILLISECONDS) <= delayMs) {
                return;
            }
            pending.cancel(false);
        }
        scheduledCheck = timer.schedule(new BgLifecycleTask(app, 0), Math.max(0L, delayMs), TimeUnit.MILLISECONDS);
    }

    public static void log(String message) {
        Log.i("BgLifecycle", message);
    }

    /**
     * Ends the :bg process for reason, once the calls in flight have left; the reason is kept as
     * the process's exit summary.
     */
    public static void stopCore(Context context, String reason) {
        if (ProcessInfo.processType.getValue() != ProcessType.Bg) {
            // Only :bg ends itself; elsewhere (another process name) the decision is only logged.
            log("bg exit (" + reason + ") skipped: not the :bg process");
            return;
        }
        log("bg exit in pid " + android.os.Process.myPid() + ": " + reason);
        CallGuard.instance.exitWhenIdle(() -> {
            ProcessExitInfoReader.setProcessStateSummary(context, "self:" + reason);
            BgEventPipeHolder.attach(null);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        });
    }
}
