/*
 * A context element that acts as its own key, so looking it up by this same instance finds it.
 * fold passes it to the operation once, and minusKey, plus and get delegate to ContextElements with
 * this as the receiver.
 */
package unnamed;

/**
 * A singleton context element that serves as its own key.
 */
public final class EmptyContext implements ContextElement, Key {
    public static final EmptyContext INSTANCE = new EmptyContext();


    @Override
    public final CoroutineContext minusKey(Key key) {
        return ContextElements.minusKey(this, key);
    }

    @Override
    public final Key getKey() {
        return this;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return ContextElements.plus(this, context);
    }

    @Override
    public final ContextElement get(Key key) {
        return ContextElements.get(this, key);
    }
}
