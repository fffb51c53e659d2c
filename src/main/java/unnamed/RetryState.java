/*
 * Holds the retry bookkeeping for one owner: whether a retry is scheduled, how many have run, the
 * pending future, and the callback, executor and limit used to drive retries.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

/**
 * Mutable retry state for a {@link RetryOwner}. Creating it sets the owner's enabled flag.
 */
public final class RetryState {
    public final RetryOwner owner;
    public boolean scheduled;
    public int retryCount;
    public ScheduledFuture retryFuture;
    public final RetryCallback callback;
    public final RetryExecutor executor;
    public final int maxRetries;

    public RetryState(RetryOwner owner, RetryCallback callback, RetryExecutor executor, boolean enabled,
            int maxRetries) {
        this.owner = owner;
        scheduled = false;
        retryCount = 0;
        retryFuture = null;
        this.callback = callback;
        this.executor = executor;
        // The enabled flag is written onto the owner, not into this object, so constructing a
        // state also changes the owner.
        owner.enabled = enabled;
        this.maxRetries = maxRetries;
    }
}
