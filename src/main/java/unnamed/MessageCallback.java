/*
 * Handles one decoded message of a typed channel and answers through reply with the encoded
 * result envelope.
 */
package unnamed;

public interface MessageCallback {
    void onMessage(Object message, ReplyCallback reply);
}
