/*
 * An immutable, keyed set of context elements carried by a coroutine: get finds the element of a
 * key, fold visits every element, plus merges two contexts (the right side wins per key) and
 * minusKey removes one key. NoElementContext.EMPTY is the empty context, a ContextElement is a
 * context of one element, and ContextPair chains several.
 */
package unnamed;

public interface CoroutineContext {
    ContextElement get(Key key);

    Object fold(Object initial, Function2 operation);

    CoroutineContext plus(CoroutineContext context);

    CoroutineContext minusKey(Key key);
}
