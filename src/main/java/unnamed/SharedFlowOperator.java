/*
 * A hot flow shared by any number of collectors; a new collector gets the replay cache first.
 * Collecting never completes: convert subscribes the sink and returns COROUTINE_SUSPENDED.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SharedFlowOperator implements FusibleFlow {
    private final ArrayDeque<Object> buffer = new ArrayDeque<>();
    private final CopyOnWriteArrayList<ValueSink> collectors = new CopyOnWriteArrayList<>();

    public SharedFlowOperator(int replay, int bufferCapacity, OverflowPolicy onBufferOverflow) {
    }

    public List<Object> getReplayCache() {
        synchronized (buffer) {
            return new ArrayList<>(buffer);
        }
    }

    @Override
    public Object convert(ValueSink sink, Continuation continuation) {
        for (Object value : getReplayCache()) {
            sink.accept(value);
        }
        collectors.add(sink);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
