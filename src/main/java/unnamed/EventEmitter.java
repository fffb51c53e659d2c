/*
 * Sends the events of one stream to the UI: each goes into the stream's queue (a
 * HandlerMessageQueue of FeatureSupplier kind 2 or 13), which hands them, in order, to the sink
 * that the UI attached with streamListen ("lxbox/cc/network_quality", "lxbox/cc/stun_test").
 */
package unnamed;

public final class EventEmitter {
    private final HandlerMessageQueue queue;

    public EventEmitter(String key, HandlerMessageQueue queue) {
        this.queue = queue;
    }

    public void emit(Object event) {
        queue.enqueue(event);
    }
}
