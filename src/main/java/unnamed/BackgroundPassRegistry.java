/*
 * Process-wide state of the background update pass, shared by BackgroundUpdateJobService, the
 * bg_update channel handler (TaggedCallback) and the timeout task (TaskDispatcher kind 3): the
 * running flag, the pass's bg_update channel, the window's channel, the replies waiting for the
 * pass to end, and the saved state (next due time, notice, rule-set attempt) in a properties file.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackgroundPassRegistry {
    /** True from the job's start until finishPass; keeps two passes from overlapping. */
    public static volatile boolean running;
    /** The bg_update channel of the running background pass, or null. */
    public static volatile ScopeTracker channel;
    /** The bg_update channel of the open window, or null when no window runs. */
    public static volatile ScopeTracker windowPass;
    /** Replies (awaitIdle) that wait for the running pass to end. */
    public static final List waiting = new CopyOnWriteArrayList();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final Object lock = new Object();

    private static File stateFile(Context context) {
        return new File(context.getFilesDir(), "bg_update.properties");
    }

    /** The saved state; empty when nothing was saved or the file cannot be read. */
    public static Properties loadState(Context context) {
        Properties properties = new Properties();
        synchronized (lock) {
            File file = stateFile(context);
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                } catch (Throwable ignored) {
                }
            }
        }
        return properties;
    }

    /** Loads the state, lets change edit it and saves it back, all under one lock. */
    public static void update(Context context, Function1 change) {
        synchronized (lock) {
            Properties properties = loadState(context);
            change.invoke(properties);
            File file = stateFile(context);
            File tmp = new File(file.getPath() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                properties.store(out, null);
            } catch (Throwable e) {
                tmp.delete();
                throw new IllegalStateException("cannot save " + file, e);
            }
            tmp.renameTo(file);
        }
    }
}
