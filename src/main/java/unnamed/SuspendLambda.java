/*
 * Base of a suspend lambda in its compiled form: arity is the lambda's argument count with the
 * continuation, completion the continuation to resume with the lambda's outcome. A subclass's
 * invoke builds a fresh copy through create and runs its body with invokeSuspend; a body that
 * finishes returns its value, one that fails throws. resumeWith reruns the body with the value it
 * was waiting for and hands the outcome (or a FailureWrapper) to completion.
 */
package unnamed;

import kotlin.Unit;

public abstract class SuspendLambda implements Continuation {
    public final Continuation completion;

    public SuspendLambda(int arity, Continuation completion) {
        this.completion = completion;
    }

    /** A copy of this lambda bound to completion, with value as its receiver or argument. */
    public abstract Continuation create(Continuation completion, Object value);

    /** Runs the body; result is the value the body resumes with (Unit at the start). */
    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        return completion != null ? completion.getContext() : EmptyContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
        } catch (Throwable e) {
            outcome = new FailureWrapper(e);
        }
        // A body that suspended again resumes this continuation later itself.
        if (outcome == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return;
        }
        if (completion != null) {
            completion.resumeWith(outcome);
        }
    }
}
