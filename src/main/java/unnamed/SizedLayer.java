/*
 * Passes an int and a Size to BaseLayer; getMode always returns the shared FutureHolder.COMPLETED
 * value.
 */
package unnamed;

import android.util.Size;

public final class SizedLayer extends BaseLayer {
    @Override
    public final FutureValue getMode() {
        return FutureHolder.COMPLETED;
    }

    public SizedLayer(int i, Size size) {
        super(i, size);
    }
}
