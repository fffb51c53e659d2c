/*
 * Hands the result of a single resumeWith to a caller that may ask for it before or after it
 * arrives, using one atomically updated result field. result starts as UNDECIDED, and whichever of
 * getOrThrow and resumeWith wins the compare-and-set decides the path. A result stored first is
 * returned directly by getOrThrow. A getOrThrow that comes first returns COROUTINE_SUSPENDED, and
 * the later resumeWith forwards the result to delegate.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeContinuation implements Continuation, CoroutineStackFrame {
    /**
     * The updater works on the field by name, so the field must stay a volatile Object named
     * result.
     */
    public static final AtomicReferenceFieldUpdater RESULT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");
    public final Continuation delegate;
    private volatile Object result;

    public SafeContinuation(Continuation continuation) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.UNDECIDED;
        this.delegate = continuation;
        this.result = coroutineSingletons;
    }

    public final Object getOrThrow() {
        Object obj = this.result;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.UNDECIDED;
        // Only the UNDECIDED case races with resumeWith. If the compare-and-set fails because a
        // result arrived meanwhile, that result is read instead.
        if (obj == coroutineSingletons) {
            while (true) {
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = RESULT_UPDATER;
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                if (atomicReferenceFieldUpdater.compareAndSet(this, coroutineSingletons, coroutineSingletons2)) {
                    obj = CoroutineSingletons.COROUTINE_SUSPENDED;
                    break;
                }
                if (atomicReferenceFieldUpdater.get(this) != coroutineSingletons) {
                    obj = this.result;
                    break;
                }
            }
        }
        // RESUMED means the result already went to delegate, so the caller still sees a
        // suspension.
        if (obj == CoroutineSingletons.RESUMED) {
            return CoroutineSingletons.COROUTINE_SUSPENDED;
        }
        // A wrapped failure is rethrown as its cause.
        if (obj instanceof FailureWrapper) {
            throw sneakyThrow(((FailureWrapper) obj).cause);
        }
        return obj;
    }

    @Override // unnamed.CoroutineStackFrame
    public final CoroutineStackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    @Override // unnamed.Continuation
    public final CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    @Override // unnamed.Continuation
    public final void resumeWith(Object obj) {
        while (true) {
            Object obj2 = this.result;
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.UNDECIDED;
            // Storing into an UNDECIDED field needs no delegate call, because getOrThrow will
            // return the value itself.
            if (obj2 == coroutineSingletons) {
                while (true) {
                    AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = RESULT_UPDATER;
                    if (atomicReferenceFieldUpdater.compareAndSet(this, coroutineSingletons, obj)) {
                        return;
                    } else {
                        if (atomicReferenceFieldUpdater.get(this) != coroutineSingletons) {
                            break;
                        }
                    }
                }
            } else {
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Any state other than UNDECIDED or COROUTINE_SUSPENDED means a second resume,
                // which is rejected.
                if (obj2 != coroutineSingletons2) {
                    ReflectionHelper.throwIllegalState("Already resumed");
                    return;
                } else {
                    AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2 = RESULT_UPDATER;
                    CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.RESUMED;
                    // Moving to RESUMED before calling delegate makes any later resumeWith fail
                    // instead of resuming twice.
                    if (atomicReferenceFieldUpdater2.compareAndSet(this, coroutineSingletons2, coroutineSingletons3)) {
                        this.delegate.resumeWith(obj);
                        return;
                    } else if (atomicReferenceFieldUpdater2.get(this) != coroutineSingletons2) {
                        continue;
                    }
                }
            }
        }
    }

    public final String toString() {
        return "SafeContinuation for " + this.delegate;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
