/*
 * Continuation for CoroutineBody: j stores the resumed result, sets the sign bit of label while
 * keeping its lower bits, and calls body.invoke with itself.
 */
package unnamed;

public final class CoroutineStateMachine extends dw {
    public Job2 job;
    public Object result;
    public final CoroutineBody body;
    public int label;

    public CoroutineStateMachine(CoroutineBody body, dw continuation) {
        super(continuation);
        this.body = body;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        this.label = this.label | Integer.MIN_VALUE;
        return this.body.invoke(this);
    }
}
