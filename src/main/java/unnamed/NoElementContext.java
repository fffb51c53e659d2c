/*
 * The empty coroutine context: it holds no element, so get finds nothing, fold returns the initial
 * value and plus returns the other context. EMPTY is the one instance.
 */
package unnamed;

public final class NoElementContext implements CoroutineContext {
    public static final NoElementContext EMPTY = new NoElementContext();

    private NoElementContext() {
    }

    @Override
    public ContextElement get(Key key) {
        return null;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return context;
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
