/*
 * Holds one suspended call of SuspendOwner.continueWith: the resumed value, label and saved locals
 * between entries.
 */
package unnamed;

import java.io.Serializable;

public final class SuspendContinuation2 extends ContinuationImpl {
    public Object result;
    public final SuspendOwner owner;
    public int label;
    public ReceiveChannel savedState;
    public Serializable savedKey;
    public int savedIndex;

    public SuspendContinuation2(SuspendOwner suspendOwner, Continuation continuation) {
        super(continuation);
        this.owner = suspendOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before re-entering continueWith with this frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.continueWith(null, this);
    }
}
