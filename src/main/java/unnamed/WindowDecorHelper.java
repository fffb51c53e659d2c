/*
 * Sets whether a window's content is fitted inside the system bars, through the platform call of
 * API 30 and above.
 */
package unnamed;

import android.view.Window;

public final class WindowDecorHelper {
    public static void setDecorFitsApi30(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }

    public static void setDecorFitsApi35(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
