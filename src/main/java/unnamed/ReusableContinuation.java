/*
 * A continuation that keeps one cancellable continuation (Deferred) parked for reuse between
 * suspensions; its slot is claimed and released through stateUpdater. Resuming it forwards to the
 * wrapped continuation.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ReusableContinuation implements Continuation {
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(ReusableContinuation.class, Object.class, "reusableState");

    public volatile Object reusableState;
    public final Continuation continuation;

    public ReusableContinuation(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public CoroutineContext getContext() {
        return continuation.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        continuation.resumeWith(result);
    }
}
