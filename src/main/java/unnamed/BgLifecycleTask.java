/*
 * Runs one of several background actions for a Context, chosen by kind: an idle check that decides
 * whether the core may be stopped, an immediate stop on app quit, a hop onto a fresh executor that
 * opens the cache database, or a hard process exit. The idle check reads BgExitState and the stop
 * flags under BgLifecycle.lock, so the decision and the stopScheduled update happen together, and
 * stopCore is called only after the lock is released. When the core stays, the check logs what
 * kept it and may queue the next check through BgLifecycle.schedule.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.zallabex.lxbox.vpn.BoxApplication;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BgLifecycleTask implements Runnable {
    /**
     * Selects the branch in run: 0 idle check, 1 quit stop, 2 executor hop, 3 cache open; any
     * other value exits the process.
     */
    public final int kind;
    public final Context context;

    public BgLifecycleTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        switch (this.kind) {
            case 0: {
                BgLifecycle bgLifecycle = BgLifecycle.INSTANCE;
                synchronized (bgLifecycle) {
                    // Clears the handle of the check now running before this pass can schedule a
                    // new one further down.
                    BgLifecycle.scheduledCheck = null;
                }
                boolean coreLoaded = BoxApplication.coreReady;
                // Time since the core went idle, on the monotonic clock; e.g. idle since 100000
                // with now at 130500 gives 30500, which passes the 30000 threshold.
                long coreIdleMs = SystemClock.elapsedRealtime() - BoxApplication.startedAtMs;
                BgExitState state;
                String reason;
                synchronized (BgLifecycle.lock) {
                    state = BgLifecycle.readState(context);
                    // An abandoned core stops once the tunnel is down and no start is pending,
                    // whatever else is still open.
                    if (BgLifecycle.abandoned && state.tunnelStopped && !state.starting) {
                        reason = "core abandoned";
                    } else {
                        boolean tunnelStopped = state.tunnelStopped;
                        if (tunnelStopped && !state.serviceAlive && !state.uiAttached && state.nativeWindows == 0 && state.holds == 0 && state.activeCalls == 0 && !state.taildropBusy && !state.tunnelWatchdogPending && !state.probeActive && !state.starting && !state.pendingReplies) {
                            reason = "idle";
                        } else if (coreLoaded && state.uiAttached && coreIdleMs >= 30000L) {
                            // The open window keeps the process alive, but the core itself has been idle long enough
                            boolean serviceAlive = state.serviceAlive;
                            int nativeWindows = state.nativeWindows;
                            int holds = state.holds;
                            int activeCalls = state.activeCalls;
                            boolean taildropBusy = state.taildropBusy;
                            boolean watchdogPending = state.tunnelWatchdogPending;
                            boolean probeActive = state.probeActive;
                            boolean startPending = state.starting;
                            boolean pendingReplies = state.pendingReplies;
                            // Same test as plain idle except uiAttached, which is true on this
                            // path; it only applies once the loaded core has been idle for at
                            // least 30000 ms.
                            if (tunnelStopped && !serviceAlive && nativeWindows == 0 && holds == 0 && activeCalls == 0 && !taildropBusy && !watchdogPending && !probeActive && !startPending && !pendingReplies) {
                                reason = "drop the core under the open window";
                            } else {
                                reason = null;
                            }
                        } else {
                            reason = null;
                        }
                    }
                    // With no reason, the flag is cleared only when the core is abandoned and not
                    // held; otherwise it keeps its value.
                    if (reason != null) {
                        BgLifecycle.stopScheduled = true;
                    } else if (BgLifecycle.abandoned && BgLifecycle.stopScheduled && !BgLifecycle.held) {
                        BgLifecycle.stopScheduled = false;
                    }
                }
                if (reason != null) {
                    BgLifecycle.stopCore(context, reason);
                    return;
                }
                Log.d("BgLifecycle", "stay: " + state + " coreLoaded=" + coreLoaded + " coreIdleMs=" + coreIdleMs);
                // The labels gathered here only feed the log lines below; the stop decision has
                // already been made.
                ListBuilder reasons = ListAndFileHelpers.newListBuilder();
                if (!state.tunnelStopped) {
                    reasons.add("tunnel-not-stopped");
                }
                if (state.serviceAlive) {
                    reasons.add("service-alive");
                }
                if (state.starting) {
                    reasons.add("start-pending");
                }
                int activeCalls = state.activeCalls;
                if (activeCalls > 0) {
                    reasons.add("calls=" + activeCalls);
                }
                if (state.pendingReplies) {
                    reasons.add("replies-unwritten");
                }
                if (state.probeActive) {
                    reasons.add("probe");
                }
                if (state.taildropBusy) {
                    reasons.add("taildrop");
                }
                int nativeWindows = state.nativeWindows;
                if (nativeWindows > 0) {
                    reasons.add("native-windows=" + nativeWindows);
                }
                int holds = state.holds;
                if (holds > 0) {
                    reasons.add("holds=" + holds);
                }
                if (state.tunnelWatchdogPending) {
                    reasons.add("vpn-desired");
                }
                // The veto is logged only when something blocked the exit and either no UI is
                // attached or the core is loaded, so an open window over an unloaded core is not
                // reported.
                ListBuilder vetoes = ListAndFileHelpers.build(reasons);
                if (!vetoes.isEmpty() && (!state.uiAttached || coreLoaded)) {
                    BgLifecycle.log("bg exit vetoed in pid " + android.os.Process.myPid() + ": " + Iterables.joinToString(vetoes, ",", null, null, null, 62));
                }
                // True only when the open window is the sole blocker and the core has been idle
                // under 30000 ms; e.g. 12000 ms idle gives a delay of 31000 - 12000 = 19000, while
                // 28000 ms gives 3000, raised to the 5000 floor.
                boolean waitForIdle = coreLoaded && state.uiAttached && state.tunnelStopped && !state.serviceAlive && coreIdleMs < 30000L;
                // Short-lived work is polled every 5000 ms; a live tunnel, service, native window
                // or hold alone schedules nothing from here.
                if (state.taildropBusy || state.activeCalls > 0 || state.probeActive || state.starting || state.pendingReplies) {
                    bgLifecycle.schedule(context, 5000L, false);
                    return;
                } else if (!waitForIdle) {
                    return;
                } else {
                    // Re-check just after the core has been idle for 30 s
                    bgLifecycle.schedule(context, 31000L - coreIdleMs >= 5000L ? 31000L - coreIdleMs : 5000L, false);
                    return;
                }
            }
            case 1: {
                BgLifecycle.stopCore(context, "quitApp");
                return;
            }
            case 2:
                // Zero core threads and at most one worker: the cache open runs off the calling
                // thread, and that thread may end once the queue is empty.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new BgLifecycleTask(context, 3));
                return;
            case 3:
                CacheDb.open(context, new CacheCorruptionHandler(), CacheDb.defaultKey, false);
                return;
            default: {
                // Records the exit cause in the process state summary before the process is
                // killed.
                ProcessExitInfoReader.setProcessStateSummary(context, "self:ui-quit");
                android.os.Process.killProcess(android.os.Process.myPid());
                // System.exit never returns, so the throw after it only satisfies the compiler's
                // need for this case to end.
                System.exit(0);
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
            }
        }
    }
}
