/*
 * Shared camera defaults: a Signal built with false, and a 320x240 preview size.
 */
package unnamed;

import android.util.Size;

public abstract class CameraDefaults {
    public static final Signal DEFAULT_SIGNAL = new Signal(false);
    public static final Size DEFAULT_PREVIEW_SIZE = new Size(320, 240);
}
