/*
 * The frame of a coroutine scope that resumes its caller through a dispatcher; walks up the caller
 * chain stop here.
 */
package unnamed;

public class DispatchedCoroutineFrame implements Continuation, CoroutineStackFrame {
    public final CoroutineContext context;
    public final Continuation caller;

    public DispatchedCoroutineFrame(CoroutineContext context, Continuation caller) {
        this.context = context;
        this.caller = caller;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        caller.resumeWith(result);
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        return caller instanceof CoroutineStackFrame ? (CoroutineStackFrame) caller : null;
    }
}
