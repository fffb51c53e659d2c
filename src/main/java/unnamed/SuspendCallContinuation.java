/*
 * Continuation frame for a call on an la0 target. Resuming stores the value, sets the resumed bit
 * in resultFlags and calls target.b again with this frame.
 */
package unnamed;

public final class SuspendCallContinuation extends dw {
    public final la0 target;
    public Object result;
    public int resultFlags;

    public SuspendCallContinuation(la0 target, cw continuation) {
        super(continuation);
        this.target = target;
    }

    @Override
    public final Object j(Object obj) {
        this.result = obj;
        this.resultFlags |= Integer.MIN_VALUE;
        return this.target.b(null, this);
    }
}
