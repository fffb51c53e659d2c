/*
 * The open command sessions of the UI side (subscriptions and the like), by name; clear closes and
 * forgets them all when the clients shut down.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class SessionRegistry {
    private static final LinkedHashMap<String, AutoCloseable> sessions = new LinkedHashMap<>();

    public static void clear() {
        ArrayList<AutoCloseable> open;
        synchronized (sessions) {
            open = new ArrayList<>(sessions.values());
            sessions.clear();
        }
        for (AutoCloseable session : open) {
            closeQuietly(session);
        }
    }

    private static void closeQuietly(AutoCloseable session) {
        if (session == null) {
            return;
        }
        try {
            session.close();
        } catch (Throwable e) {
            Log.w("BoxCommandClient", "session close failed: " + e.getMessage());
        }
    }
}
