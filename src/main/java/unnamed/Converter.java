/*
 * Single-method contract turning a value sink and a resumption into a result.
 */
package unnamed;

public interface Converter {
    Object convert(ValueSink sink, Continuation resumption);
}
