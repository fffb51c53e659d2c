/*
 * Base of a coroutine frame or collector that holds resources until released; release marks it
 * done, and a second release changes nothing.
 */
package unnamed;

public class ContinuationBase {
    public volatile boolean released;

    public void release() {
        released = true;
    }
}
