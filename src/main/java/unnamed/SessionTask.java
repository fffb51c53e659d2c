/*
 * Runs an EventSession's read loop on the thread that runs this task.
 */
package unnamed;

public final class SessionTask implements Runnable {
    public final EventSession session;
    public final int kind;

    public SessionTask(EventSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        session.read();
    }
}
