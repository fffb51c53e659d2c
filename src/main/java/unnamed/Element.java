/*
 * A job in a coroutine context (stored under DebugFlags.JOB_KEY): it is active until it completes
 * or is cancelled, tells why it was cancelled, and runs completion handlers.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface Element extends ContextElement {
    boolean isActive();

    CancellationException getCancellationException();

    // Registers handler, called with the cause (null for normal completion) when the job
    // completes, or already when it starts cancelling if onCancelling is set.
    CompletionHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, Function1 handler);

    @Override
    default Key getKey() {
        return DebugFlags.JOB_KEY;
    }
}
