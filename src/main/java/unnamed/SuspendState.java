/*
 * A continuation frame for CapabilityLoader.load: its fields keep the loader's locals (iterator,
 * current key, flow, flags) across suspensions, and invokeSuspend stores the resume value and then
 * re-enters load with this frame.
 */
package unnamed;

import java.util.Iterator;

public final class SuspendState extends ContinuationImpl {
    public int index;
    public Object result;
    public NetworkCapabilitiesMapper flow;
    public boolean done;
    public int labelState;
    public Iterator iterator;
    public String currentKey;
    public SuspendState(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object attempt) {
        this.result = attempt;
        // Sign bit marks the state machine as being resumed.
        this.labelState |= Integer.MIN_VALUE;
        return CapabilityLoader.load(null, false, this);
    }
}
