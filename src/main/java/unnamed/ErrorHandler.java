/*
 * Callback that ignores its first two arguments and passes the stored callback, the element and
 * the third argument, as context, to Dispatch.dispatch.
 */
package unnamed;

import kotlin.Unit;

public final class ErrorHandler implements ue0 {
    public final fe0 callback;
    public final Object element;

    public ErrorHandler(fe0 callback, Object element) {
        this.callback = callback;
        this.element = element;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        qw context = (qw) obj3;
        Dispatch.dispatch(this.callback, this.element, context);
        return Unit.INSTANCE;
    }
}
