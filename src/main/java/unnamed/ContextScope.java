/*
 * The receiver of a suspend lambda started in a coroutine: the scope whose context the lambda
 * runs in.
 */
package unnamed;

public interface ContextScope {
    CoroutineContext getCoroutineContext();
}
