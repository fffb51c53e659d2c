/*
 * Settles the outcome of a request: invoke receives a Throwable, or null on success, and either
 * relaunches the request or completes its ResultSink.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import kotlin.Unit;

public final class FailureCallback implements ListCallback {
    public final FlowOwner owner;
    public final CoroutineFrame frame;
    public final StillCaptureRequest request;
    public final Listener listener;

    public FailureCallback(FlowOwner owner, CoroutineFrame frame, StillCaptureRequest request, Listener listener) {
        this.owner = owner;
        this.frame = frame;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable error = (Throwable) obj;
        StillCaptureRequest request = this.request;
        // A StatusException with code 3 launches a RelaunchTask in the owner's host scope and
        // leaves the sink untouched.
        if ((error instanceof StatusException) && ((StatusException) error).code == 3) {
            FlowOwner flowOwner = this.owner;
            Dispatch.launch(flowOwner.host.scope, null, null, new RelaunchTask(flowOwner, this.listener, request, null), 3);
        } else {
            ResultSink sink = request.sink;
            CoroutineFrame coroutineFrame = this.frame;
            // Otherwise null means success, and the sink completes with the frame's result; a
            // CancellationException cancels the sink and any other Throwable fails it.
            if (error != null) {
                if (error instanceof CancellationException) {
                    sink.cancel((CancellationException) error);
                } else {
                    sink.fail(error);
                }
            } else {
                sink.complete(coroutineFrame.result());
            }
        }
        return Unit.INSTANCE;
    }
}
