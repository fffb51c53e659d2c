/*
 * Runs code in an engine: holds the engine's messenger and the entrypoint that runEntrypoint
 * started. An engine runs one entrypoint; a second start is refused with a log line, as engines do.
 */
package unnamed;

import android.util.Log;

import java.util.List;

public final class EngineExecutor {
    public final MessengerHost binaryMessenger;
    /** The entrypoint started, null until runEntrypoint. */
    public volatile Invocation entrypoint;
    public volatile List entrypointArgs;
    public volatile boolean running;

    public EngineExecutor(MessengerHost messenger) {
        this.binaryMessenger = messenger;
    }

    public void runEntrypoint(Invocation invocation, List args) {
        if (running) {
            Log.w("EngineExecutor", "Attempted to run an entrypoint while one is already running.");
            return;
        }
        Log.v("EngineExecutor", "Executing entrypoint: " + invocation);
        entrypoint = invocation;
        entrypointArgs = args;
        running = true;
    }

    /** Ends the running code and drops every channel handler. */
    public void stop() {
        running = false;
        binaryMessenger.clear();
    }
}
