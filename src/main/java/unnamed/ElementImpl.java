/*
 * A plain job that keeps its completion handlers. A handler added after the fact runs at once when
 * invokeImmediately is set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

/**
 * Keeps a job's state and its completion handlers under the object's own monitor. A handler
 * registered while the job is still running is stored in nodes, and the handle it gets back
 * removes that node when called.
 */
public class ElementImpl implements Element {
    private final ArrayList<CompletionNode> nodes = new ArrayList<>();
    private boolean active = true;
    private boolean completed;
    private Throwable cancelCause;

    @Override
    public synchronized boolean isActive() {
        return active;
    }

    @Override
    public synchronized CancellationException getCancellationException() {
        // Asking for the reason while the job is still active is a caller error.
        if (active) {
            throw new IllegalStateException("Job is still active: " + this);
        }
        if (cancelCause instanceof CancellationException) {
            return (CancellationException) cancelCause;
        }
        // With no cause the job counts as completed normally; any other throwable is wrapped and
        // kept as the cause.
        CancellationException exception = new CancellationException(cancelCause == null ? "Job has completed normally" : "Job was cancelled");
        if (cancelCause != null) {
            exception.initCause(cancelCause);
        }
        return exception;
    }

    @Override
    public CompletionHandle invokeOnCompletion(final boolean onCancelling, boolean invokeImmediately, final Function1 handler) {
        return invokeOnCompletionInternal(invokeImmediately, new CompletionNode() {
            @Override
            public boolean isOnCancelling() {
                return onCancelling;
            }

            @Override
            public void invoke(Throwable cause) {
                handler.invoke(cause);
            }
        });
    }

    public CompletionHandle invokeOnCompletionInternal(boolean invokeImmediately, final CompletionNode node) {
        boolean runNow;
        Throwable cause;
        synchronized (this) {
            // A node is not stored when the job has completed, or when it is no longer active and
            // the node asked for cancellation notice. The cause is copied under the lock, but the
            // handler runs after the lock is released.
            runNow = completed || (!active && node.isOnCancelling());
            cause = cancelCause;
            if (!runNow) {
                nodes.add(node);
            }
        }
        if (runNow) {
            if (invokeImmediately) {
                node.invoke(cause);
            }
            // A handler that was never stored gets a handle that does nothing.
            return () -> {
            };
        }
        return () -> {
            synchronized (ElementImpl.this) {
                nodes.remove(node);
            }
        };
    }
}
