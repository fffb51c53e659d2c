/*
 * Resumption object for a suspended SuspendingSource.fetch: invokeSuspend stores the result, sets
 * label's sign bit and re-enters fetch with itself, returning what fetch returns.
 */
package unnamed;

public final class ResultContinuation
extends ContinuationImpl {
    public int label;
    public final SuspendingSource owner;
    public Object result;

    public ResultContinuation(SuspendingSource source, Continuation continuation) {
        super(continuation);
        this.owner = source;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetch(null, this);
    }
}
