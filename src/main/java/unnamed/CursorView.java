/*
 * A view whose mouse pointer icon can be set.
 */
package unnamed;

import android.view.PointerIcon;

public interface CursorView {
    void setPointerIcon(PointerIcon icon);
}
