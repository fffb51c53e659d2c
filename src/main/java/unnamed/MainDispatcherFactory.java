/*
 * The factory of the main thread's dispatcher, for the coroutine machinery that looks its factories
 * up in ServiceRegistry.services.
 */
package unnamed;

public final class MainDispatcherFactory {
}
