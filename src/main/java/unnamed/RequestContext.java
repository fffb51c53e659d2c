/*
 * The context of a request answered over a channel: its id and the channel method it answers.
 */
package unnamed;

public final class RequestContext {
    public final long requestId;
    public final String method;

    public RequestContext(long requestId, String method) {
        this.requestId = requestId;
        this.method = method;
    }
}
