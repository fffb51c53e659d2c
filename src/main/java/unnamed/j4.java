/*
 * The component graph of the camera factory adapter: context, threads, camera pipe, interop, settings and provider.
 */
package unnamed;

import android.content.Context;

public final class j4 {
    public Context a;
    public y9 b;
    public am c;
    public wu d;
    public ek e;
    public qo f;
}
