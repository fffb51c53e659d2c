/*
 * A named channel for plain messages (not method calls) over an engine's messenger, with the codec
 * that encodes them. Messages sent go to the code side as a call named "message".
 */
package unnamed;

public final class MessageChannel {
    public final MessengerHost messenger;
    public final String name;
    public final JsonCodec codec;
    public final Object taskQueue;

    public MessageChannel(MessengerHost messenger, String name, JsonCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    /** Sends message (round-tripped through the codec, so only encodable values pass). */
    public void send(Object message) {
        Object decoded = codec.decode(codec.encode(message));
        messenger.send(name, new CallTable("message", decoded), null);
    }
}
