/*
 * Whether a capture request still waits for its outcome.
 */
package unnamed;

public final class RequestState {
    public volatile boolean pending = true;
}
