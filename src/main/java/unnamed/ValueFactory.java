/*
 * A function of no arguments: get() computes and returns its value. Used as the initializer of
 * lazy values (LazyValue) and as a supplier of tasks' results.
 */
package unnamed;

public interface ValueFactory extends BoxTask {
    Object get();

    /** As a BoxTask, running the function gives its value. */
    @Override
    default Object startConnectionTest() {
        return get();
    }
}
