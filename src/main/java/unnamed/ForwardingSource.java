/*
 * Stores the given Session as its final source reference for StreamSource use.
 */
package unnamed;

public final class ForwardingSource implements StreamSource {
    public final Session source;

    public ForwardingSource(Session session) {
        this.source = session;
    }
}
