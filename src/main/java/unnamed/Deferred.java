/*
 * A cancellable continuation wrapped around a suspended caller: its state starts at
 * ActiveState.ACTIVE and takes the result on the first resume, which is then passed to the
 * caller; a second resume is rejected. decision tracks whether the caller has already suspended;
 * resumeMode says how the caller is resumed (1 cancellable, 2 reusable). A reusable instance is
 * reset through the two field updaters.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class Deferred implements Continuation {
    public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(Deferred.class, "decision");
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(Deferred.class, Object.class, "state");

    public volatile int decision = 536870911;
    public volatile Object state = ActiveState.ACTIVE;
    // The handle of the parent job this continuation is attached to, or null.
    public volatile Object parentHandle;
    public final Continuation delegate;

    public Deferred(int resumeMode, Continuation delegate) {
        this.delegate = delegate;
    }

    @Override
    public CoroutineContext getContext() {
        return delegate.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        while (true) {
            Object current = state;
            if (current != ActiveState.ACTIVE) {
                throw new IllegalStateException("Already resumed, but proposed with update " + result);
            }
            if (stateUpdater.compareAndSet(this, current, new CompletedState(result, null))) {
                delegate.resumeWith(result);
                return;
            }
        }
    }

    // Cancels a still-active continuation: the caller is resumed with a CancellationException
    // (carrying cause, when given). Returns false when it had already been resumed.
    public boolean cancel(Throwable cause) {
        while (true) {
            Object current = state;
            if (current != ActiveState.ACTIVE) {
                return false;
            }
            java.util.concurrent.CancellationException exception = new java.util.concurrent.CancellationException("Continuation " + this + " was cancelled normally");
            if (cause != null) {
                exception.initCause(cause);
            }
            FailureWrapper failure = new FailureWrapper(exception);
            if (stateUpdater.compareAndSet(this, current, new CompletedState(failure, null))) {
                detachChild();
                delegate.resumeWith(failure);
                return true;
            }
        }
    }

    // Drops the link to the parent job, so this continuation no longer follows its cancellation.
    public void detachChild() {
        Object handle = parentHandle;
        parentHandle = null;
        if (handle instanceof CompletionHandle) {
            ((CompletionHandle) handle).dispose();
        }
    }

    @Override
    public String toString() {
        return "CancellableContinuation(" + delegate + "){" + state + "}";
    }
}
