/*
 * Continuation frame that stores a resumed value and re-enters PlatformUtils.consumeChannel with
 * itself to carry on the suspended call.
 */
package unnamed;

public final class SuspendInvokeContinuation extends dw {
    public ca0 scope;
    public r41 collector;
    public boolean started;
    public pf stateHolder;
    public Object result;
    public int resultFlags;

    public SuspendInvokeContinuation(cw continuation) {
        super(continuation);
    }

    @Override
    public final Object j(Object obj) throws Throwable {
        this.result = obj;
        // Sets the top bit of resultFlags to mark that result now holds a resumed value before the
        // call is re-entered.
        this.resultFlags |= Integer.MIN_VALUE;
        return PlatformUtils.consumeChannel(null, null, false, this);
    }
}
