/*
 * An error a capture session reported; type is its kind (2 for a failed still capture).
 */
package unnamed;

public final class SessionError {
    public final int type;

    public SessionError(int type, Throwable cause) {
        this.type = type;
    }
}
