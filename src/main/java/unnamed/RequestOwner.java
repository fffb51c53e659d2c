/*
 * Owns the holder through which the current processing request is reached.
 */
package unnamed;

public final class RequestOwner {
    public final Object holder;

    public RequestOwner(Object holder) {
        this.holder = holder;
    }
}
