/*
 * A launched coroutine that can be cancelled.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

public final class CancellableJob {
    public final Job job;

    public CancellableJob(Job job) {
        this.job = job;
    }

    /** Cancels the coroutine; cause may be null. */
    public void cancel(CancellationException cause) {
        job.cancel(cause);
    }
}
