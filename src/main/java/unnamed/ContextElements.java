/*
 * Shared context helpers: the single-element get, plus and minusKey that ContextElement and its
 * implementations delegate to.
 */
package unnamed;

public final class ContextElements {
    // The element itself when it is stored under key, else null.
    public static ContextElement get(ContextElement element, Key key) {
        return element.getKey() == key ? element : null;
    }

    // Removing the element's own key leaves the empty context; any other key leaves it as is.
    public static CoroutineContext minusKey(ContextElement element, Key key) {
        return element.getKey() == key ? NoElementContext.EMPTY : element;
    }

    // Adds every element of context on top of left, one fold step (DispatchPairFunction kind 4) per
    // element, so the right side wins for each key and an interceptor stays outermost.
    public static CoroutineContext plus(CoroutineContext left, CoroutineContext context) {
        if (context == NoElementContext.EMPTY) {
            return left;
        }
        return (CoroutineContext) context.fold(left, new DispatchPairFunction(4));
    }
}
