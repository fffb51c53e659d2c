/*
 * Holds one shared instance. Its getPrefs first resolves the application context. Then, guarded by
 * a volatile flag and a lock on that instance, it scans the boot preferences for the legacy keys
 * and removes them all in one edit if any is present.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;

/**
 * Gives access to the "lxbox_native_cache" preferences. On first use in a process it
 * also removes the legacy keys below from the "boxvpn_boot" preferences file.
 */
public final class NativeCacheStore {
    public static final NativeCacheStore instance = new NativeCacheStore();

    /** Keys removed from the "boxvpn_boot" preferences once per process. */
    public static final List legacyKeys = ListUtil.listOf(new String[]{"vpn_desired",
        "sticky_restart_count", "sticky_restart_window_start",
        "last_pushed_locale", "shortcut_relabel_pending"});

    /**
     * Volatile, so a thread that sees true also sees the finished cleanup; it is set only after
     * the scan, so an exception there leaves it false and the next call retries.
     */
    public static volatile boolean initialized;

    /** Returns the cache prefs; double-checked locking keeps the cleanup to one run per process. */
    public final SharedPreferences getPrefs(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when there is no application context.
        if (applicationContext != null) {
            context = applicationContext;
        }
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    SharedPreferences bootPrefs = context.getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE);
                    if (!legacyKeys.isEmpty()) {
                        boolean found = false;
                        Iterator iterator = legacyKeys.iterator();

                        while (iterator.hasNext()) {
                            if (bootPrefs.contains((String) iterator.next())) {
                                found = true;
                                break;
                            }
                        }

                        // The editor is opened only when a key exists, so a boot file without
                        // legacy keys is never written.
                        if (found) {
                            SharedPreferences.Editor editor = bootPrefs.edit();

                            for (String s : (List<String>) legacyKeys) {
                                editor.remove(s);
                            }

                            // apply queues the write asynchronously, so the removal may not yet be
                            // on disk when getPrefs returns.
                            editor.apply();
                        }
                    }
                    initialized = true;
                }
            }
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences("lxbox_native_cache", Context.MODE_PRIVATE);
        return sharedPrefs;
    }
}
