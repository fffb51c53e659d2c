/*
 * Holds the state of PipeEventSink.emit between suspensions. On resume it stores the result, sets
 * the sign bit of label, and calls emit again with itself.
 */
package unnamed;

public final class PipeEmitContinuation extends ContinuationImpl {
    public Object pendingValue;
    public Job2 job;
    public Object result;
    public int label;
    public final PipeEventSink owner;

    public PipeEmitContinuation(PipeEventSink pipeEventSink, ContinuationImpl completion) {
        super(completion);
        this.owner = pipeEventSink;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // the sign bit marks the call as resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
