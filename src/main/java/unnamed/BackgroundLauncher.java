/*
 * Keeps the background update job (job 7801, BackgroundUpdateJobService) in place. At app start the
 * job is put back when auto-update is on (a due time is stored) but the system lost it, e.g. after
 * the app was updated or its data was restored.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.zallabex.lxbox.bgupdate.BackgroundUpdateJobService;

import java.util.Properties;

public final class BackgroundLauncher {
    public static final int JOB_ID = 7801;

    /**
     * Schedules the job when auto-update is on. With replace set, a pending job is scheduled anew;
     * otherwise it is kept. With onlyIfEnabled clear, the job is scheduled even without a stored
     * due time.
     */
    public static void schedule(Context context, boolean replace, boolean onlyIfEnabled) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JobScheduler.class);
        if (scheduler == null) {
            return;
        }
        if (onlyIfEnabled) {
            Properties state = BackgroundPassRegistry.loadState(context);
            String due = state != null ? state.getProperty("next_due_at_ms") : null;
            // Long.MAX_VALUE is what "schedule" stores when no due time was given (auto-update off).
            if (due == null || String.valueOf(Long.MAX_VALUE).equals(due)) {
                return;
            }
        }
        if (!replace && scheduler.getPendingJob(JOB_ID) != null) {
            return;
        }
        int result = scheduler.schedule(new JobInfo.Builder(JOB_ID,
                new ComponentName(context, BackgroundUpdateJobService.class))
                .setPeriodic(3600000L, 900000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build());
        Log.i("BgUpdate", "job restored at start: " + (result == JobScheduler.RESULT_SUCCESS ? "ok" : "failed"));
    }
}
