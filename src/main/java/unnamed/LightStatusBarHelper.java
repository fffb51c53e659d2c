/*
 * Controls one system bar appearance bit through the wrapped window's flags and the decor view's
 * UI visibility mask.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public final class LightStatusBarHelper extends SystemBarsController {
    public LightStatusBarHelper(Window window) {
        super(window);
    }

    @Override
    public final void setLightNavigationBars(boolean light) {
        Window window = this.window;
        if (light) {
            // On enable, one window flag is cleared and another is added before the visibility bit
            // 16 is OR-ed in, so other visibility bits are kept.
            window.clearFlags(134217728);
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
        } else {
            View decorView2 = window.getDecorView();
            // AND with -17 clears only bit 16. The window flags changed in the other branch are
            // not restored here.
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & -17);
        }
    }
}
