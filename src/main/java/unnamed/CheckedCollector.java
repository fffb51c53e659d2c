/*
 * Wraps a collector together with the context it was started in, so values are only emitted while
 * it is not released.
 */
package unnamed;

public final class CheckedCollector extends ContinuationBase implements ValueCollector {
    public final ValueCollector collector;

    public CheckedCollector(ValueCollector collector, Object context) {
        this.collector = collector;
    }

    @Override
    public Object emit(Object value, Object continuation) {
        if (released) {
            throw new IllegalStateException("Flow invariant is violated: emission after the collector was released");
        }
        return collector.emit(value, continuation);
    }
}
