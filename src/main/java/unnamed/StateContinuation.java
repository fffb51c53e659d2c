/*
 * Resumption object for SuspendingStage.process; besides the input, its public fields give process
 * room to keep several values.
 */
package unnamed;

public final class StateContinuation
extends ContinuationImpl {
    public int label;
    public final SuspendingStage owner;
    public Object input;
    public StageElement flowValue;
    public StageChannel sourceState;
    public StageCollector flowCollector;
    public Object savedFirst;
    public Object savedSecond;

    public StateContinuation(SuspendingStage stage, Continuation continuation) {
        super(continuation);
        this.owner = stage;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.input = object;
        this.label |= Integer.MIN_VALUE;
        return this.owner.process(null, this);
    }
}
