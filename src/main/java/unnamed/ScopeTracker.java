/*
 * A named method channel over an engine's messenger: setHandler answers the calls that arrive on
 * it, send and invoke make a call to the other side. get() gives the process-wide instance that
 * holds the engine runtime's initializer. Built from a class name alone it instead assembles a
 * "Name{value, ...}" description from a chain of LinkNodes that starts at head and ends at tail.
 */
package unnamed;

public final class ScopeTracker implements io.nekohasekai.libbox.TaildropInboxHandler {
    private static ScopeTracker instance;

    /** The runtime initializer (a PassInitializer) of the process-wide instance. */
    public Object initializer;
    public MessengerHost messenger;
    public String name;
    /** First node of a description; its own value is not printed. */
    public LinkNode head;
    /** Last node of a description, where the next value is appended. */
    public Object tail;

    /** Kind 4, a one-shot Taildrop inbox snapshot: the latch to release and the slot to fill. */
    public java.util.concurrent.CountDownLatch latch;
    public java.util.concurrent.atomic.AtomicReference slot;

    public ScopeTracker(java.util.concurrent.CountDownLatch latch, java.util.concurrent.atomic.AtomicReference slot, String tag, int kind) {
        this.latch = latch;
        this.slot = slot;
        this.name = tag;
    }

    /** Stores the first inbox snapshot as a map (tag falling back to name) and releases the waiter. */
    @Override
    public void onInboxUpdate(io.nekohasekai.libbox.TaildropInbox inbox) {
        if (slot != null && inbox != null) {
            slot.compareAndSet(null, AppLog.inboxToMap(inbox, name));
        }
        if (latch != null) {
            latch.countDown();
        }
    }

    /** A failed subscription leaves the slot empty and releases the waiter at once. */
    @Override
    public void onError(String message) {
        android.util.Log.w("BoxCommandClient", "taildropInbox error: " + message);
        if (latch != null) {
            latch.countDown();
        }
    }

    public ScopeTracker(MessengerHost messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public ScopeTracker(String className) {
        this.name = className;
        this.head = new LinkNode(0, false);
        this.tail = this.head;
    }

    private ScopeTracker(PassInitializer initializer) {
        this.initializer = initializer;
    }

    public static synchronized ScopeTracker get() {
        if (instance == null) {
            instance = new ScopeTracker(new PassInitializer());
        }
        return instance;
    }

    /** Installs (or with null removes) the handler for calls arriving on this channel. */
    public void setHandler(CallHandler handler) {
        messenger.setHandler(name, handler);
    }

    /** Calls method on the other side; reply, when given, receives its answer. */
    public void send(String method, Object arguments, MethodReply reply) {
        messenger.send(name, new CallTable(method, arguments), reply);
    }

    /** Same as send. */
    public void invoke(String method, Object arguments, MethodReply reply) {
        send(method, arguments, reply);
    }

    @Override
    public String toString() {
        if (head == null) {
            return "ScopeTracker(" + name + ")";
        }
        StringBuilder builder = new StringBuilder(name).append('{');
        String separator = "";
        for (LinkNode node = head.next; node != null; node = node.next) {
            builder.append(separator).append(node.value);
            separator = ", ";
        }
        return builder.append('}').toString();
    }
}
