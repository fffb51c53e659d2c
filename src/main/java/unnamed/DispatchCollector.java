/*
 * Routes each emitted value to owner according to caseId. Case 0 forwards the value to a sink.
 * Case 1 relays start and stop signals into a channel and runs a flush handler for flush signals.
 * Case 2 suspends the owner until it reaches a completed state. Case 3 stores the value and aborts
 * the flow. Any other caseId republishes updates under a lock. The return value is Unit, or
 * COROUTINE_SUSPENDED when the work suspends.
 */
package unnamed;

import kotlin.Unit;

public final class DispatchCollector implements ValueCollector {
    public final int caseId;
    public final Object owner;

    public DispatchCollector(Object owner, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch (this.caseId) {
            case 0:
                ((ValueSink) this.owner).accept(value);
                return Unit.INSTANCE;
            case 1:
                Signal signal = (Signal) value;
                Relay relay = (Relay) this.owner;

                SignalChannel signals = relay.signals;
                Object result = Unit.INSTANCE;

                if (signal instanceof StartSignal) {
                    // A send that suspends passes the suspension marker on.
                    if (signals.send(signal, continuation) == CoroutineSingletons.COROUTINE_SUSPENDED)
                        result = CoroutineSingletons.COROUTINE_SUSPENDED;
                } else if (signal instanceof StopSignal) {
                    if (signals.send(signal, continuation) == CoroutineSingletons.COROUTINE_SUSPENDED)
                        result = CoroutineSingletons.COROUTINE_SUSPENDED;
                } else if (signal instanceof FlushSignal) {
                    Object flushResult = relay.flushHandler.process(result, continuation);
                    // Only the suspension marker is passed through; any other flush result becomes
                    // Unit. Signals of other types are ignored.
                    if (flushResult == CoroutineSingletons.COROUTINE_SUSPENDED)
                        result = flushResult;
                }
                return result;
            case 2:
                Unit unit = (Unit) value;
                Object unitResult = Unit.INSTANCE;
                CoroutineOwner coroutineOwner = (CoroutineOwner) this.owner;

                // An owner already in CompletedState is not suspended.
                if (!(coroutineOwner.state.current() instanceof CompletedState)) {
                    Object suspendStop = CoroutineOwner.suspendOn(coroutineOwner, true, continuation);
                    if (suspendStop == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        return suspendStop;
                    }
                }
                return unitResult;
            case 3:
                ((ResultHolder) this.owner).value = value;
                // The value is stored before throwing. The exception carries this adapter.
                throw new FlowAbortedException(this);
            default:
                Update update = (Update) value;
                UpdateStore updateStore = (UpdateStore) this.owner;

                synchronized (updateStore.lock) {
                    if (update instanceof ValueUpdate) {
                        // A ValueUpdate's payload is wrapped in a new UpdateState and stored as
                        // current before it is published. Both steps happen under the lock, so
                        // current always matches the last published value.
                        UpdateState valueBox = new UpdateState((ValueBox) ((ValueUpdate) update).value);
                        updateStore.current = valueBox;
                        updateStore.publish(new ValueUpdate(valueBox));
                    } else {
                        updateStore.publish(update);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
