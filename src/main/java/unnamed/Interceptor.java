/*
 * A context element that intercepts continuations (a dispatcher); it is stored under
 * Emitter.INTERCEPTOR_KEY, and context merging keeps it outermost.
 */
package unnamed;

public interface Interceptor extends ContextElement {
    @Override
    default Key getKey() {
        return Emitter.INTERCEPTOR_KEY;
    }
}
