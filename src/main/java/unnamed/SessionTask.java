/*
 * Runs an EventSession's read loop on the thread that runs this task.
 */
package unnamed;

public final class SessionTask implements Runnable {
    public final EventSession session;

    public SessionTask(EventSession session, int kind) {
        this.session = session;
    }

    @Override
    public final void run() {
        session.read();
    }
}
