/*
 * Guards a process's exit against calls in flight. In :bg, depth counts the control-channel calls
 * being served (BgControlProvider takes a unit per call and per queued invokeAsync, leave gives it
 * back); once exiting is set, new calls are refused, and the process exits when the last one
 * leaves. In :ui, start arms an idle check: when no activity has been started for idleMs, no
 * window is open, no background pass runs and no call waits for its reply, the UI process quits
 * (BgLifecycleTask kind 4).
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zallabex.lxbox.MainActivity;

public final class CallGuard {
    public static final CallGuard instance = new CallGuard();
    public static final Object lock = new Object();
    /** Set once the process has decided to exit; guarded by lock. */
    public static boolean exiting;
    /** Calls being served; guarded by lock. */
    public static int depth;

    /** Called when depth reaches zero while exiting (the pending exit). */
    private Runnable onDrained;

    private Context uiContext;
    private long idleMs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable idleCheck = this::checkUiIdle;

    private CallGuard() {
    }

    /** Whether the UI process guards its own exit. */
    public static boolean isEnabled() {
        return true;
    }

    /** Gives back one unit of depth; the last unit out runs a pending exit or a lifecycle check. */
    public final void leave(Context context) {
        Runnable drained = null;
        boolean idle;
        synchronized (lock) {
            if (depth > 0) {
                depth--;
            }
            idle = depth == 0;
            if (idle && exiting) {
                drained = onDrained;
                onDrained = null;
            }
        }
        if (drained != null) {
            drained.run();
        } else if (idle && !exiting && context != null) {
            BgLifecycle.INSTANCE.schedule(context, 5000L, false);
        }
    }

    /**
     * Refuses calls from now on and runs exit once no call is in flight (at once when none is).
     */
    public final void exitWhenIdle(Runnable exit) {
        boolean now;
        synchronized (lock) {
            exiting = true;
            now = depth == 0;
            if (!now) {
                onDrained = exit;
            }
        }
        if (now) {
            exit.run();
        }
    }

    /** :ui: arms the idle check; with checkNow it runs once right away. */
    public final void start(Context context, long idleMs, boolean checkNow) {
        this.uiContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.idleMs = idleMs;
        main.removeCallbacks(idleCheck);
        if (checkNow) {
            main.post(idleCheck);
        }
    }

    /** :ui: the app went to the background; the idle check runs after idleMs. */
    public final void onBackground() {
        if (uiContext == null) {
            return;
        }
        main.removeCallbacks(idleCheck);
        main.postDelayed(idleCheck, idleMs);
    }

    /** :ui: an activity started; a pending idle check is dropped. */
    public final void onForeground() {
        main.removeCallbacks(idleCheck);
    }

    private void checkUiIdle() {
        Context context = uiContext;
        if (context == null || ForegroundTracker.started > 0 || ProcessInfo.processType.getValue() != ProcessType.Ui) {
            return;
        }
        if (MainActivity.windowCount > 0 || BackgroundPassRegistry.running || !BgClient.pendingCalls.isEmpty()) {
            // Still in use: look again later.
            main.postDelayed(idleCheck, idleMs);
            return;
        }
        Log.i("CallGuard", "UI idle for " + idleMs + " ms; quitting the UI process");
        BgClient.quitting = true;
        new BgLifecycleTask(context, 4).run();
    }
}
