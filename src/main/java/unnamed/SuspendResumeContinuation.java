/*
 * Continuation for ValueEmitter.emit: when resumed it stores the incoming result, flags the label
 * and calls emit again with itself, so emit can continue from the saved label.
 */
package unnamed;

public final class SuspendResumeContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ValueEmitter owner;

    public SuspendResumeContinuation(ValueEmitter emitter, Continuation continuation) {
        super(continuation);
        this.owner = emitter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // the sign bit marks the call as resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
