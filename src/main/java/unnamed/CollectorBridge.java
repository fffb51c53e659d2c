/*
 * Passes a flow's values on to another collector.
 */
package unnamed;

public final class CollectorBridge implements ValueCollector {
    public final ValueCollector collector;

    public CollectorBridge(ValueCollector collector, int kind) {
        this.collector = collector;
    }

    @Override
    public Object emit(Object value, Object continuation) {
        return collector.emit(value, continuation);
    }
}
