/*
 * Hands out the one shared VersionedStore of the process, creating it on first use.
 */
package unnamed;

import android.content.Context;

public interface SingletonFactory {
    VersionedStore getVersionedInstance(Context context);
}
