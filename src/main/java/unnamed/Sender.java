/*
 * Answers a reply with a value, as a main-thread task.
 */
package unnamed;

import kotlin.Unit;

public final class Sender implements BoxTask {
    public final MethodReply reply;
    public final Object value;

    public Sender(int kind, MethodReply reply, Object value) {
        this.reply = reply;
        this.value = value;
    }

    @Override
    public final Object startConnectionTest() {
        reply.success(value);
        return Unit.INSTANCE;
    }
}
