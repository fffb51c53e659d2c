/*
 * Process-wide helpers of the :bg side: building the coroutine scopes that background work runs
 * in.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CacheDb {
    /** The file name of the app's cache database. */
    public static final String defaultKey = "lxbox_cache.db";

    /**
     * Opens (creating it if needed) the cache database name, with errorHandler for a corrupt file;
     * read-only when readOnly is set. Opening early warms it up for the calls that follow.
     */
    public static android.database.sqlite.SQLiteDatabase open(android.content.Context context,
            android.database.DatabaseErrorHandler errorHandler, String name, boolean readOnly) {
        java.io.File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        int flags = readOnly ? android.database.sqlite.SQLiteDatabase.OPEN_READONLY
                : android.database.sqlite.SQLiteDatabase.OPEN_READWRITE | android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;
        return android.database.sqlite.SQLiteDatabase.openDatabase(file.getPath(), null, flags, errorHandler);
    }

    /** Deletes the cache database of this process's app (after a crash, its content is suspect). */
    public static void clear() {
        android.content.Context context = AppContextUtils.appContext();
        if (context != null) {
            android.database.sqlite.SQLiteDatabase.deleteDatabase(context.getDatabasePath(defaultKey));
        }
    }

    /** A scope whose coroutines run with the given context (job and dispatcher). */
    public static TaskScope createScope(CoroutineContext context) {
        return new TaskScope(context);
    }
    /** future as an AsyncResult that listeners can wait on. */
    public static AsyncResult wrap(java.util.concurrent.Future future) {
        return future instanceof AsyncResult ? (AsyncResult) future : new AsyncResult(future);
    }

    /** Releases a held resource: closes it when it can be closed; null is ignored. */
    public static void release(Object resource) {
        if (resource instanceof AutoCloseable) {
            try {
                ((AutoCloseable) resource).close();
            } catch (Exception e) {
                android.util.Log.w("CacheDb", "release failed: " + e);
            }
        }
    }

    /** The value of a done future, waiting through interrupts; its failure as ExecutionException. */
    public static Object getResult(java.util.concurrent.Future future) throws java.util.concurrent.ExecutionException {
        return AppContextUtils.getDone(future);
    }

    /** The whole text a reader yields; the reader is left open. */
    public static String readText(java.io.Reader reader) throws java.io.IOException {
        StringBuilder text = new StringBuilder();
        char[] buf = new char[8192];
        int n;
        while ((n = reader.read(buf)) >= 0) {
            text.append(buf, 0, n);
        }
        return text.toString();
    }
}
