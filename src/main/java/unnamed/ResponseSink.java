/*
 * Where the replies to requests are sent.
 */
package unnamed;

import java.util.Map;

public interface ResponseSink {
    void send(Map reply);
}
