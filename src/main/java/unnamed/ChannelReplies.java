/*
 * Sends the reply to a request: its id and method, a status, and a message when there is one.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChannelReplies {
    public static void reply(RequestContext context, ResponseSink sink, String status, String message) {
        Map reply = new LinkedHashMap();
        reply.put("id", context.requestId);
        reply.put("method", context.method);
        reply.put("status", status);
        if (message != null) {
            reply.put("message", message);
        }
        sink.send(reply);
    }
}
