/*
 * Forwards a suspended call's callbacks to the wrapped continuation and ties a resume to a Job2
 * owner. tryResume passes a TripleDispatch built from the owner and this wrapper. When the resume
 * succeeds, it clears the owner's slot through Job2.OWNER. The other methods delegate with no
 * added state.
 */
package unnamed;

import kotlin.Unit;

public final class OwnedContinuation implements ResumableCall, SegmentWaiter {
    public final Job2 owner;
    public final SuspendedCall continuation;

    public OwnedContinuation(Job2 job2, SuspendedCall continuation) {
        this.owner = job2;
        this.continuation = continuation;
    }

    @Override
    public final void onSegment(QueueSegment segment, int index) {
        this.continuation.onSegment(segment, index);
    }

    @Override
    public final NamedConstant tryResume(Object value, ResumeHandler handler) {
        Job2 job2 = this.owner;
        TripleDispatch func = new TripleDispatch(job2, this);
        // The value must be a Unit, otherwise the cast throws ClassCastException.
        NamedConstant token = this.continuation.tryResumeWith((Unit) value, func);
        // A non-null token means the resume was claimed, so only then is the owner's slot cleared;
        // a null token leaves job2 untouched.
        if (token != null) {
            Job2.OWNER.set(job2, null);
        }
        return token;
    }

    @Override
    public final ExecutionContext getContext() {
        return this.continuation.context;
    }

    @Override
    public final void completeResume(Object value) {
        this.continuation.completeResume(value);
    }

    @Override
    public final void resumeWith(Object result) {
        this.continuation.resumeWith(result);
    }
}
