/*
 * Receives the raw bytes of one channel message and answers through reply.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryMessageSink {
    void onDataReceived(ByteBuffer message, ReplyCallback reply);
}
