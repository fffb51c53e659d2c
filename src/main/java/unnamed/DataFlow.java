/*
 * A cold stream of values: convert collects it into the collector, suspending the caller's
 * continuation as needed.
 */
package unnamed;

public interface DataFlow {
    Object convert(ValueCollector collector, CallerContinuation continuation);
}
