/*
 * A single element of a CoroutineContext, which is also a context holding just itself. The
 * defaults give the usual single-element behaviour: get answers only for this element's key, fold
 * visits this element once, minusKey of its own key leaves the empty context.
 */
package unnamed;

public interface ContextElement extends CoroutineContext {
    Key getKey();

    @Override
    default ContextElement get(Key key) {
        return ContextElements.get(this, key);
    }

    @Override
    default Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    default CoroutineContext plus(CoroutineContext context) {
        return ContextElements.plus(this, context);
    }

    @Override
    default CoroutineContext minusKey(Key key) {
        return ContextElements.minusKey(this, key);
    }
}
