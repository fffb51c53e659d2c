/*
 * One loopback listener waiting for the browser's SSO callback of an OpenConnect sign-in: the
 * endpoint tag and challenge it serves, its port, the URL prefixes a callback must start with
 * (none means any), what to call when one arrives, and its socket. closed lets exactly one caller
 * close it.
 */
package unnamed;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SsoSession {
    public final String tag;
    public final String challengeId;
    public final int port;
    public final List<String> allowedPrefixes;
    public final ListenerCallback callback;
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public volatile ServerSocket socket;

    public SsoSession(String tag, String challengeId, int port, List<String> allowedPrefixes, ListenerCallback callback) {
        this.tag = tag;
        this.challengeId = challengeId;
        this.port = port;
        this.allowedPrefixes = allowedPrefixes;
        this.callback = callback;
    }

    /** True when url starts with one of the allowed prefixes, or when none are given. */
    public boolean accepts(String url) {
        if (allowedPrefixes == null || allowedPrefixes.isEmpty()) {
            return true;
        }
        for (String prefix : allowedPrefixes) {
            if (prefix != null && url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
