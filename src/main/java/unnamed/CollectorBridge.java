/*
 * Passes a flow's values on to another collector.
 */
package unnamed;

public final class CollectorBridge implements ValueCollector {
    public final ValueCollector collector;
    public final int kind;

    public CollectorBridge(ValueCollector collector, int kind) {
        this.collector = collector;
        this.kind = kind;
    }

    @Override
    public Object emit(Object value, Object continuation) {
        return collector.emit(value, continuation);
    }
}
