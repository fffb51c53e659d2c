/*
 * Collector whose kind picks its role. Kind 0 takes session events, dispatches only those whose
 * key matches the processor's current session key, and calls fail on a mismatch. Any other kind
 * turns every emitted Unit into a SignalEvent dispatch.
 */
package unnamed;

import kotlin.Unit;

public final class StateCheckHandler implements ValueCollector {
    public final int kind;
    public final EventProcessor owner;

    public StateCheckHandler(EventProcessor processor, int i) {
        this.kind = i;
        this.owner = processor;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        EventProcessor processor = this.owner;
        switch (i) {
            case 0: {
                SessionEvent event = (SessionEvent) obj;
                Session session = processor.session;
                // only events for the current session are dispatched
                if (event instanceof SessionKeyEvent) {
                    // SessionKeyEvent keys are compared with equals, while OptionalKeyEvent keys
                    // go through equalsNullable.
                    if (((SessionKeyEvent) event).key.equals(session.key)) {
                        EventProcessor.dispatch(processor, event);
                        return unit;
                    }
                    // If fail returns normally, the code falls through and emit returns null
                    // instead of unit.
                    StateErrors.fail("Check failed.");
                } else {
                    // Events of any other type are ignored without error.
                    if (!(event instanceof OptionalKeyEvent)) {
                        return unit;
                    }
                    if (PluginHelpers.equalsNullable(((OptionalKeyEvent) event).key, session.key)) {
                        EventProcessor.dispatch(processor, event);
                        return unit;
                    }
                    StateErrors.fail("Check failed.");
                }
                return null;
            }
            default:
                Unit signal = (Unit) obj;
                EventProcessor.dispatch(processor, SignalEvent.INSTANCE);
                return unit;
        }
    }
}
