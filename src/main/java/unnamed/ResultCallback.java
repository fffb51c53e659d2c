/*
 * Receives an operation's outcome, either a value or a Throwable.
 */
package unnamed;

public interface ResultCallback {
    public void onError(Throwable error);

    public void onSuccess(Object value);
}
