/*
 * Key/value storage whose every write bumps a version number, so readers can tell whether
 * anything changed since they last looked. One instance is shared per process (instance).
 */
package unnamed;

import android.content.SharedPreferences;

public final class VersionedStore {
    public static volatile VersionedStore instance;

    public final SharedPreferences backend;

    public VersionedStore(SharedPreferences backend) {
        this.backend = backend;
    }

    public long version() {
        return backend.getLong("__version", 0L);
    }

    public String get(String key) {
        return backend.getString(key, null);
    }

    public synchronized void put(String key, String value) {
        backend.edit().putString(key, value).putLong("__version", version() + 1L).apply();
    }
}
