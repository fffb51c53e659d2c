/*
 * Prepares the engine's runtime once per process: startInitialization works out the app bundle
 * (the entrypoint library) on its executor; ready is set when that work is done. initState holds
 * the work until then, so callers can tell whether startInitialization ran.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class PassInitializer {
    /** Runs the initialization work and the waits on it, off the main thread. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "pass-init");
        thread.setDaemon(true);
        return thread;
    });
    /** The pending (or done) initialization, null before startInitialization. */
    public volatile Object initState;
    /** True once the initialization work has finished. */
    public volatile boolean ready;
    /** The entrypoint library found by the initialization, with its default function "main". */
    public volatile Invocation entrypoint;

    /** Starts the initialization once; later calls do nothing. */
    public synchronized void startInitialization(Context context) {
        if (initState != null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Future future = executor.submit(() -> {
            File bundle = new File(appContext.getFilesDir(), "flutter_assets");
            entrypoint = new Invocation(bundle.getPath(), "main");
            return entrypoint;
        });
        initState = future;
    }

    /** Blocks until the initialization work is done, then marks this initializer ready. */
    public void awaitInitialization() throws Exception {
        ((Future) initState).get();
        ready = true;
    }
}
