/*
 * A suspended piece of work that can be resumed.
 */
package unnamed;

public interface Coroutine {
    void resume();
}
