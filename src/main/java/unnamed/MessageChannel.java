/*
 * A named channel for plain messages (not method calls) over an engine's messenger, with the codec
 * that encodes them.
 */
package unnamed;

public final class MessageChannel {
    public MessageChannel(MessengerHost messenger, String name, JsonCodec codec, Object taskQueue) {
    }
}
