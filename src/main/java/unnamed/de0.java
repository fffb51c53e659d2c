/*
 * A function of no arguments: d() computes and returns its value. Used as the initializer of lazy
 * values and as a supplier of tasks' results.
 */
package unnamed;

public interface de0 extends BoxTask {
    Object d();

    /** As a BoxTask, running the function gives its value. */
    @Override
    default Object startConnectionTest() {
        return d();
    }
}
