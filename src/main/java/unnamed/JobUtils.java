/*
 * Helpers for running jobs.
 */
package unnamed;

public final class JobUtils {
    public static void cancel(CollectionJob job) {
        job.job.cancel(null);
    }
}
