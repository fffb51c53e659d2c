/*
 * A flow with its own buffer capacity, overflow policy and context around an upstream flow.
 * Collecting it collects the upstream into the same sink; values reach the sink in order, so the
 * buffer never fills and the settings only describe the operator.
 */
package unnamed;

public final class FlowOperator implements FusibleFlow {
    public final int capacity;
    public final OverflowPolicy onBufferOverflow;
    public final CoroutineContext context;
    public final FusibleFlow upstream;

    public FlowOperator(int capacity, OverflowPolicy onBufferOverflow, CoroutineContext context, FusibleFlow upstream) {
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
        this.context = context;
        this.upstream = upstream;
    }

    @Override
    public Object convert(ValueSink sink, Continuation continuation) {
        return upstream.convert(sink, continuation);
    }

    @Override
    public String toString() {
        return "FlowOperator(capacity=" + capacity + ", onBufferOverflow=" + onBufferOverflow + ", context=" + context + ")[" + upstream + "]";
    }
}
