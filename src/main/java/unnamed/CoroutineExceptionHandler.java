/*
 * A context element (under DebugFlags.EXCEPTION_HANDLER_KEY) that takes the exceptions of
 * coroutines in its context that nothing else handled.
 */
package unnamed;

public interface CoroutineExceptionHandler extends ContextElement {
    void handle(Throwable exception);

    @Override
    default Key getKey() {
        return DebugFlags.EXCEPTION_HANDLER_KEY;
    }
}
