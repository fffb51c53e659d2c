/*
 * Callback that gets either a success value or a failure throwable.
 */
package unnamed;

public interface ResultCallback2 {
    void onError2(Throwable th);

    void onSuccess(Object obj);
}
