/*
 * A listener element registered with a camera's state registry.
 */
package unnamed;

public interface StateElement extends StateListener {
}
