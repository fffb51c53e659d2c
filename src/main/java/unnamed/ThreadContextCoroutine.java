/*
 * The frame of a coroutine that runs undispatched in its caller's thread. When it changes a
 * thread-context element it saves the context and the element's old value here, so that the value
 * can be restored when the coroutine resumes its caller.
 */
package unnamed;

public final class ThreadContextCoroutine implements Continuation, CoroutineStackFrame {
    public final CoroutineContext context;
    public final Continuation caller;
    private final ThreadLocal<Pair<CoroutineContext, Object>> savedContext = new ThreadLocal<>();

    public ThreadContextCoroutine(CoroutineContext context, Continuation caller) {
        this.context = context;
        this.caller = caller;
    }

    public void saveThreadContext(CoroutineContext context, Object oldValue) {
        savedContext.set(new Pair<>(context, oldValue));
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
