/*
 * Holds the state of StatefulIoImpl.invoke between suspensions. On resume it stores the result,
 * sets the sign bit of flags, and calls invoke again with itself.
 */
package unnamed;

public final class StatefulIoContinuation extends ContinuationImpl {
    public Encoder encoder;
    public int flags;
    public Decoder key;
    public Object lastValue;
    public Object result;
    public final StatefulIoImpl owner;

    public StatefulIoContinuation(StatefulIoImpl statefulIoImpl, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = statefulIoImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.flags |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
