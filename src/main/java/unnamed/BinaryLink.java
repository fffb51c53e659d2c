/*
 * Carries binary messages between the host and the Dart side over named channels: send posts a
 * message (with an optional reply), setHandler installs the receiver of a channel, optionally on a
 * task queue.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryLink {
    void send(String channel, ByteBuffer message, ReplyCallback reply);

    void setHandler(String channel, BinaryMessageSink handler);

    default void setHandlerOnQueue(String channel, BinaryMessageSink handler, TaskQueueRef taskQueue) {
        setHandler(channel, handler);
    }
}
