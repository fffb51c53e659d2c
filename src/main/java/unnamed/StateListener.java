/*
 * Told about changes of a camera's state.
 */
package unnamed;

public interface StateListener {
}
