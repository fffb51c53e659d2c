/*
 * One capture session as seen by the still-capture checks: the capture request options it used,
 * by request key, and the error it ended with, if any.
 */
package unnamed;

import java.util.Map;

public final class Session {
    public final Map options;
    public final SessionError error;

    public Session(Map options, SessionError error) {
        this.options = options;
        this.error = error;
    }
}
