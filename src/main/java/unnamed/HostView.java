/*
 * A view that gives the context it lives in.
 */
package unnamed;

import android.content.Context;

public interface HostView {
    Context getContext();
}
