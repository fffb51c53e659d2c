/*
 * Passes still-capture outcomes to the one waiting for them, and reaches the capture session it
 * belongs to (target).
 */
package unnamed;

public final class CaptureBridge {
    public final Object target;
    public volatile CaptureOutcome lastOutcome;
    private final Function1 receiver;

    public CaptureBridge(Object target, Function1 receiver) {
        this.target = target;
        this.receiver = receiver;
    }

    public void onResult(CaptureOutcome outcome) {
        lastOutcome = outcome;
        receiver.invoke(outcome);
    }
}
