/*
 * Coroutine block with two variants, chosen by kind, that post the status notification through the
 * view model's helper. Kind 0 posts only while the state is ServiceStatus.Started, and kind 1
 * posts unconditionally. Both use NotificationStrings.title and text, falling back to the
 * status_connected string when the text is empty. f copies the block onto a new continuation,
 * keeping its kind and view model, and a builds such a copy and runs its body at once.
 */
package unnamed;

import com.zallabex.lxbox.R;
import kotlin.Unit;

public final class StatusUpdateLambda extends SuspendLambda implements Function2 {
    public final StatusViewModel viewModel;
    public final int kind;

    public StatusUpdateLambda(int kind, StatusViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        if (this.kind == 0) {
            // The resumed result goes to Results.throwOnFailure before any state is read, so the
            // post happens only if that call returns.
            Results.throwOnFailure(result);
            StatusViewModel viewModel = this.viewModel;
            if (viewModel.state == TunnelStatus.Started) {
                NotificationHelper helper = viewModel.notifications();
                String title = NotificationStrings.title;
                String text = NotificationStrings.text;
                // Only the text has a fallback; the title is posted as it is.
                if (text.length() == 0) {
                    text = ResourceUtils.getString(viewModel.context, R.string.status_connected);
                }
                helper.post(title, text, false);
            }
            return Unit.INSTANCE;
        }
        Results.throwOnFailure(result);
        NotificationHelper helper2 = this.viewModel.notifications();
        String title2 = NotificationStrings.title;
        String text2 = NotificationStrings.text;
        if (text2.length() == 0) {
            text2 = ResourceUtils.getString(this.viewModel.context, R.string.status_connected);
        }
        helper2.post(title2, text2, false);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return this.kind == 0
            ? new StatusUpdateLambda(0, this.viewModel, continuation)
            : new StatusUpdateLambda(1, this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ContextScope coroutineScope = (ContextScope) scope;
        Continuation continuation = (Continuation) completion;
        Unit result = Unit.INSTANCE;
        if (this.kind == 0) {
            // Both branches run the fresh copy with Unit.INSTANCE as its input, and a returns
            // Unit.INSTANCE whatever j returns.
            StatusUpdateLambda lambda = (StatusUpdateLambda) create(continuation, coroutineScope);
            lambda.invokeSuspend(result);
        } else {
            StatusUpdateLambda lambda2 = (StatusUpdateLambda) create(continuation, coroutineScope);
            lambda2.invokeSuspend(result);
        }
        return result;
    }
}
