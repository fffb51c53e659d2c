/*
 * Cancellation callback invoked with a Throwable cause. It runs onCancel, hands the cause to the
 * tf channel held in scope.l, then drains the channel's pending elements and passes each one a
 * failure.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import kotlin.Unit;

public final class DataStoreCancelHandler extends oo0 implements fe0 {
    public final yy onCancel;
    public final d1 scope;

    public DataStoreCancelHandler(yy onCancel, d1 scope) {
        super(1);
        this.onCancel = onCancel;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable cause = (Throwable) obj;
        this.onCancel.invoke(cause);
        tf channel = (tf) this.scope.l;
        channel.i(cause, false);
        Unit handled;
        Unit result;
        // Loops until C yields null or a bs marker. Each wt0 element's b gets g0 with the cause,
        // or with a CancellationException when the cause is null.
        do {
            Object element = channel.C();
            handled = null;
            if (element instanceof bs) {
                element = null;
            }
            result = Unit.INSTANCE;
            if (element != null) {
                ((wt0) element).b.g0(cause != null ? cause : new CancellationException("DataStore scope was cancelled before updateData could complete"));
                handled = result;
            }
        } while (handled != null);
        return result;
    }
}
