/*
 * Completes a recording step's future. Kind 3 completes it with the session, once the audio source
 * has taken the session's listener.
 */
package unnamed;

public final class CompleterTask implements Runnable {
    public final Object owner;
    public final FutureCompleter completer;

    public CompleterTask(int kind, Object owner, FutureCompleter completer) {
        this.owner = owner;
        this.completer = completer;
    }

    @Override
    public void run() {
        completer.set(owner);
    }
}
