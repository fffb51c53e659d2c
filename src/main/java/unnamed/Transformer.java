/*
 * A single-method function that maps one value to another.
 */
package unnamed;

public interface Transformer {
    Object transform(Object value);
}
