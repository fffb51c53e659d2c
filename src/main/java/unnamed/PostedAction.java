/*
 * A main-thread action of BgClient chosen by kind. Kind 8 fails a pending call that can no longer
 * be answered (its window went away): its callback gets a BG_CALL_FAILED ServiceError with the
 * reason.
 */
package unnamed;

public final class PostedAction implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public PostedAction(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8:
            default: {
                PendingCall pending = (PendingCall) target;
                ServiceCall callback = pending.callback;
                if (callback != null) {
                    callback.invoke(new FailureWrapper(new ServiceError("BG_CALL_FAILED", (String) argument)));
                }
                break;
            }
        }
    }
}
