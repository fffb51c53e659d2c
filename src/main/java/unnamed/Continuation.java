/*
 * The rest of a suspended computation: its context, and resumeWith, which is handed either the
 * result value or a FailureWrapper holding the failure.
 */
package unnamed;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
