/*
 * A coroutine context of several elements, kept as a left context plus one element on top. Lookups
 * check the element first and then walk left; fold visits left to right.
 */
package unnamed;

public final class ContextPair implements CoroutineContext {
    public final ContextElement element;
    public final CoroutineContext left;

    public ContextPair(ContextElement element, CoroutineContext left) {
        this.element = element;
        this.left = left;
    }

    @Override
    public ContextElement get(Key key) {
        CoroutineContext current = this;
        while (true) {
            ContextPair pair = (ContextPair) current;
            ContextElement found = pair.element.get(key);
            if (found != null) {
                return found;
            }
            current = pair.left;
            if (!(current instanceof ContextPair)) {
                return current.get(key);
            }
        }
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return ContextElements.plus(this, context);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext newLeft = left.minusKey(key);
        if (newLeft == left) {
            return this;
        }
        if (newLeft == NoElementContext.EMPTY) {
            return element;
        }
        return new ContextPair(element, newLeft);
    }

    // Two chains are equal when they hold the same elements: same count, and every element of
    // one is found, equal, under its key in the other.
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ContextPair)) {
            return false;
        }
        ContextPair pair = (ContextPair) other;
        if (size() != pair.size()) {
            return false;
        }
        CoroutineContext current = this;
        while (current instanceof ContextPair) {
            ContextElement own = ((ContextPair) current).element;
            if (!own.equals(pair.get(own.getKey()))) {
                return false;
            }
            current = ((ContextPair) current).left;
        }
        ContextElement last = (ContextElement) current;
        return last.equals(pair.get(last.getKey()));
    }

    private int size() {
        int count = 1;
        CoroutineContext current = left;
        while (current instanceof ContextPair) {
            count++;
            current = ((ContextPair) current).left;
        }
        return count + 1;
    }

    @Override
    public int hashCode() {
        return left.hashCode() + element.hashCode();
    }

    @Override
    public String toString() {
        return "[" + fold("", new DispatchPairFunction(2)) + "]";
    }
}
