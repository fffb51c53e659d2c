/*
 * Key/value storage over shared preferences. One instance is shared per process (instance).
 */
package unnamed;

import android.content.SharedPreferences;

public final class VersionedStore {
    public static volatile VersionedStore instance;

    public VersionedStore(SharedPreferences backend) {
    }
}
