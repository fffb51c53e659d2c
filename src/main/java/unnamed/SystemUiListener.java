/*
 * Defers each system UI visibility change: it posts a variant-5 VariantRunnable holding this
 * listener and the flags to the view's queue.
 */
package unnamed;

import android.view.View;

public final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final SystemUiHost owner;
    public final View view;

    public SystemUiListener(SystemUiHost owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int it) {
        VariantRunnable r = new VariantRunnable(this, it, 5);
        view.post(r);
    }
}
