/*
 * A running collection of a flow, which can be cancelled.
 */
package unnamed;

public final class CollectionJob {
    public final kotlinx.coroutines.Job job;

    public CollectionJob(kotlinx.coroutines.Job job) {
        this.job = job;
    }
}
