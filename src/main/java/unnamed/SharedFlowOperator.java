/*
 * A hot flow shared by any number of collectors. emit hands the value to every collector at once
 * and keeps the last replay values, which a new collector gets first. Since no collector ever lags
 * behind, the extra buffer never fills and the overflow policy never has to act. Collecting never
 * completes: convert subscribes the sink and returns COROUTINE_SUSPENDED.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SharedFlowOperator implements FusibleFlow {
    public final int replay;
    public final int bufferCapacity;
    public final OverflowPolicy onBufferOverflow;
    private final ArrayDeque<Object> buffer = new ArrayDeque<>();
    private final CopyOnWriteArrayList<ValueSink> collectors = new CopyOnWriteArrayList<>();

    public SharedFlowOperator(int replay, int bufferCapacity, OverflowPolicy onBufferOverflow) {
        this.replay = replay;
        this.bufferCapacity = bufferCapacity;
        this.onBufferOverflow = onBufferOverflow;
    }

    public boolean emit(Object value) {
        synchronized (buffer) {
            if (replay > 0) {
                buffer.addLast(value);
                while (buffer.size() > replay) {
                    buffer.pollFirst();
                }
            }
        }
        for (ValueSink collector : collectors) {
            collector.accept(value);
        }
        return true;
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
