/*
 * A coroutine dispatcher as a context element; AppDispatcher's pools are the app's dispatchers.
 */
package unnamed;

public interface DispatcherElement extends ContextElement {
}
