/*
 * A task that computes one result when called.
 */
package unnamed;

public interface Callable {
}
