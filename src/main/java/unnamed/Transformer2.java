/*
 * A single-method callback that produces a result from a FutureCompleter.
 */
package unnamed;

public interface Transformer2 {
    Object transform(FutureCompleter completer);
}
