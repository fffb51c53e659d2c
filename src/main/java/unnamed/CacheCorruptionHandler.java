/*
 * The corruption handler of the cache database: a corrupt file is deleted (with its journal), so
 * the next open starts with an empty cache instead of failing.
 */
package unnamed;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

public final class CacheCorruptionHandler implements DatabaseErrorHandler {
    @Override
    public final void onCorruption(SQLiteDatabase db) {
        String path = db.getPath();
        Log.w("CacheDb", "cache database corrupt; deleting " + path);
        try {
            db.close();
        } catch (Throwable ignored) {
        }
        if (path != null && !":memory:".equals(path)) {
            SQLiteDatabase.deleteDatabase(new File(path));
        }
    }
}
