/*
 * A one-argument callback chosen by kind. Kind 0 takes the saved background-update notice out of
 * the state properties it is given: the servers notice into first (an ObjectHolder) and the
 * rule-sets flag into second (a BooleanHolder), removing both from the state. Kind 2 is the
 * completion callback of a coroutine frame: it completes the frame's completer with the frame's
 * value, its cancellation or its failure. Kind 4 drops a finished request from its
 * AppFunctionService's running requests.
 */
package unnamed;

import java.util.Properties;
import java.util.concurrent.CancellationException;
import kotlin.Unit;

public final class ResultRunnable implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;

    public ResultRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                Properties state = (Properties) arg;
                ((ObjectHolder) first).value = state.getProperty("notice_servers");
                ((BooleanHolder) second).value = "true".equals(state.getProperty("notice_rule_sets"));
                state.remove("notice_servers");
                state.remove("notice_rule_sets");
                return Unit.INSTANCE;
            }
            case 4: {
                // Kind 4 is the release action of an app-function response: the request is no
                // longer running once its response has been handed over.
                ((AppFunctionService) first).runningRequests.remove((String) second);
                return Unit.INSTANCE;
            }
            default: {
                FutureCompleter completer = (FutureCompleter) first;
                CoroutineFrame frame = (CoroutineFrame) second;
                Throwable cause = (Throwable) arg;
                if (cause == null) {
                    completer.set(frame.getCompleted());
                } else if (cause instanceof CancellationException) {
                    completer.cancel();
                } else {
                    completer.setException(cause);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
