/*
 * Decides, each time the system starts this job, whether a background update pass should run now.
 * It reads the next due time from saved state, defers to an open window or to a config from
 * another app version, and otherwise marks the shared registry as running and starts
 * initialization. Work then continues on the main thread through a posted task, and finishPass
 * later clears the registry's running flag, current pass and listeners and reports the job done.
 * The registry's running flag is the shared state that keeps two passes from overlapping.
 */
package com.zallabex.lxbox.bgupdate;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zallabex.lxbox.MainActivity;

import java.util.List;

import unnamed.BackgroundPassRegistry;
import unnamed.LongParsing;
import unnamed.ServiceRunnable;
import unnamed.AppContextUtils;
import unnamed.PassHandle;
import unnamed.DispatchTask;
import unnamed.UiTask;
import unnamed.ScopeTracker;
import unnamed.Lists;
import unnamed.MethodReply;
import unnamed.InitCallback;
import unnamed.ReflectionHelper;
import unnamed.PassInitializer;

/** Runs one background update pass as a scheduled job. */
public final class BackgroundUpdateJobService extends JobService {

    public static final int NO_VALUE;

    /**
     * Bound to the main looper; used to post the start task, to schedule the delayed follow-up
     * after a stop, and to cancel finishRunnable.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * finishPass removes any pending post of this runnable from mainHandler before doing anything
     * else.
     */
    public final ServiceRunnable finishRunnable = new ServiceRunnable(this, 1);

    /** Set while a pass is in flight — then it can be finished or stopped. */
    public PassHandle passHandle;
    /**
     * Kept until finishPass so jobFinished can be reported; null here and in passHandle means no
     * job is in flight.
     */
    public JobParameters jobParams;

    static {
        NO_VALUE = 0;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning false tells the system no work continues, so the job ends at once.
        if (BackgroundPassRegistry.running) return false;

        long now = System.currentTimeMillis();
        long due;
        // A missing or unparsable value yields Long.MAX_VALUE, so nothing is ever due without a
        // stored time.
        String raw = BackgroundPassRegistry.loadState(this).getProperty("next_due_at_ms");
        Long parsed = raw == null ? null : LongParsing.parse(raw);
        due = parsed != null ? parsed : Long.MAX_VALUE;
        if (now < due) {
            // Whole minutes by integer division: due 150000 ms ahead logs "in 2 min".
            Log.d("BgUpdate", "nothing due (in " + ((due - now) / 60000) + " min)");
            MainActivity.uiHandler.post(new UiTask(3));
            return false;
        }

        // The window is alive and runs its own pass, so only nudge it.
        if (MainActivity.windowCount > 0) {
            Log.i("BgUpdate", "window is alive — it runs its own pass");
            ScopeTracker passScope = BackgroundPassRegistry.windowPass;
            // windowPass may be null, in which case the window is left alone.
            if (passScope != null) passScope.send("tick", null, null);
            return false; // don't start a second pass; the window does it
        }

        // The config belongs to another app version: leave it to the window.
        if (AppContextUtils.isForeignConfig(this)) {
            Log.i("BgUpdate", "config from another app version — waiting for the window");
            MainActivity.uiHandler.post(new UiTask(3));
            return false;
        }

        // Set before initialization starts so a second onStartJob during this pass returns false
        // at the first check.
        jobParams = params;
        BackgroundPassRegistry.running = true;

        PassInitializer initializer = (PassInitializer) ScopeTracker.get().initializer;
        initializer.startInitialization(getApplicationContext());
        Context context = getApplicationContext();
        Runnable task = new DispatchTask(5, this, initializer);
        // The initializer must be used on the main thread and after startInitialization has set
        // initState; both are checked here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ReflectionHelper.throwIllegalState("ensureInitializationComplete must be called on the main thread");
            return false;
        }
        if (initializer.initState == null) {
            ReflectionHelper.throwIllegalState("ensureInitializationComplete must be called after startInitialization");
            return false;
        }
        if (initializer.ready) {
            // Already initialized: the task is posted straight to the main thread.
            mainHandler.post(task);
        } else {
            // Not yet ready: the initializer's executor gets the context, main handler and task.
            initializer.executor.execute(new InitCallback(initializer, context, mainHandler, task, 0));
        }
        // True keeps the job open until finishPass calls jobFinished.
        return true; // work continues on the main thread
    }

    /**
     * Sends the <code>“halt”</code> event to the running pass and posts a
     * follow-up after 5 seconds.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("BgUpdate", "stopped by the system — halting the pass");
        ScopeTracker pass = BackgroundPassRegistry.channel;
        if (pass != null) pass.send("halt", null, null);
        // Returning false asks the system not to reschedule; the follow-up runs 5000 ms later on
        // the main thread.
        mainHandler.postDelayed(new ServiceRunnable(this, 0), 5000);
        return false;
    }

    /** Ends the pass: cancels its handle, notifies all pending listeners and
     *  finishes the job. */
    public final void finishPass() {
        mainHandler.removeCallbacks(finishRunnable);
        PassHandle pass = passHandle;
        JobParameters params = jobParams;
        // Makes finishPass idempotent: a second call finds both fields null and returns.
        if (pass == null && params == null) return;
        passHandle = null;
        jobParams = null;
        try {
            // Failures are swallowed so the registry reset below always runs.
            if (pass != null) pass.cancel();
        } catch (Throwable ignored) {}
        BackgroundPassRegistry.running = false;
        BackgroundPassRegistry.channel = null;
        List<MethodReply> listeners = BackgroundPassRegistry.waiting;
        // Listeners are called from a copy after the shared list is cleared, so the loop never
        // iterates the list it empties; each one receives null.
        List<MethodReply> snapshot = Lists.copyOf(listeners);
        listeners.clear();
        for (MethodReply listener : snapshot)
            try {
                listener.success(null);
            } catch (Throwable ignored) {}
        Log.i("BgUpdate", "background pass finished");
        if (params != null) {
            try {
                // false means the system does not reschedule this job.
                jobFinished(params, false);
            } catch (Throwable ignored) {}
        }
        MainActivity.uiHandler.post(new UiTask(3));
    }
}
