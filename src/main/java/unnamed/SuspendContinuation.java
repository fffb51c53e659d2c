/*
 * Resumption state for SuspendInvoker: invokeSuspend stores the incoming result, sets the sign bit
 * of labelBits, and re-enters owner.invoke with this object.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationBase {
    public final SuspendInvoker owner;
    public Object result;
    public int labelBits;
    public CoroutineFrame callerFrame;
    public String savedText;

    public SuspendContinuation(SuspendInvoker owner, ContinuationBase caller) {
        super(caller);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return owner.invoke(null, this);
    }
}
