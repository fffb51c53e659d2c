/*
 * Keeps the session currently attached.
 */
package unnamed;

public final class SessionController {
    public volatile Session session;

    public void attachSession(Session session) {
        this.session = session;
    }
}
