/*
 * Runs one of several service actions on a StatusViewModel, chosen by the id fixed at
 * construction, and returns the result as an Object. Most ids return Unit; id 2 returns a Boolean
 * and id 4 a NotificationHelper. Most actions read the view model's commandServer reference, which
 * may hold null; the guarded server call is then skipped. Pause and wake also update the shared
 * Dispatch.pauseState.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import io.nekohasekai.libbox.CommandServer;
import kotlin.Unit;

public final class ServiceTask implements BoxTask {
    public final int id;

    public final StatusViewModel service;

    /**
     * i picks the branch in execute; any value outside 0 to 11 runs the default branch.
     */
    public ServiceTask(StatusViewModel service, int i) {

        this.id = i;
        this.service = service;
    }

    @Override
    public final Object startConnectionTest() {
        boolean z = false;
        Unit unit = Unit.INSTANCE;

        StatusViewModel object = this.service;

        switch (id) {
            // Ids 0 and 10 run the same steps. paused is set only when pauseState.enabled is true,
            // so a disabled pause state stays unpaused even after the server pauses.
            case 0: {
                CommandServer server = (CommandServer) object.commandServer.get();
                if (server != null) {
                    server.pause();
                }
                PauseState pauseState = Dispatch.pauseState;
                if (pauseState.enabled) {
                    pauseState.paused = true;
                }
                return unit;
            }
            // Ids 1 and 11 wake the server and clear paused whatever enabled is.
            case 1: {
                CommandServer server = (CommandServer) object.commandServer.get();
                if (server != null) {
                    server.wake();
                }
                Dispatch.pauseState.paused = false;
                return unit;
            }
            case 2:
                // Boolean true only when the state is Started.
                if (object.state == TunnelStatus.Started) {
                    z = true;
                }
                return z;
            case 3:
                // Posts a DispatchTask with id 10 to the view model's handler instead of running
                // it on the calling thread.
                object.handler.post(new DispatchTask(10, object, "tick"));
                return unit;
            case 4:
                return new NotificationHelper(object.context);
            case 5: {
                Log.d("BoxService", "[vpn] interface switch → resetNetwork()");
                // The timestamp is recorded before the attempt, so it advances even when no server
                // exists or the reset fails.
                object.lastNetworkReset = SystemClock.elapsedRealtime();
                Object result;
                try {
                    CommandServer server = (CommandServer) object.commandServer.get();
                    if (server != null) {
                        server.resetNetwork();
                        result = unit;
                    } else {
                        result = null;
                    }
                } catch (Throwable th) {
                    result = new FailureWrapper(th);
                }
                Throwable error = Result.exceptionOrNull(result);
                if (error != null) {
                    Log.e("BoxService", "auto resetNetwork failed", error);
                }
                return unit;
            }
            case 6: {
                // Ids 6 and 7 differ only in the reason string passed to performStop.
                object.performStop("doForceStop");
                return unit;
            }
            case 7: {
                object.performStop("doStop");
                return unit;
            }
            case 8:
                object.serviceReload();
                return unit;
            case 9: {
                // Same reset as id 5 but without the try, so an exception from resetNetwork
                // propagates to the caller.
                object.lastNetworkReset = SystemClock.elapsedRealtime();
                CommandServer server = (CommandServer) object.commandServer.get();
                if (server != null) {
                    server.resetNetwork();
                }
                return unit;
            }
            case 10: {
                CommandServer server = (CommandServer) object.commandServer.get();
                if (server != null) {
                    server.pause();
                }
                PauseState pauseState = Dispatch.pauseState;
                if (pauseState.enabled) {
                    pauseState.paused = true;
                }
                return unit;
            }
            case 11: {
                CommandServer server = (CommandServer) object.commandServer.get();
                if (server != null) {
                    server.wake();
                }
                Dispatch.pauseState.paused = false;
                return unit;
            }
            default: {
                CommandServer server = (CommandServer) object.commandServer.get();
                if (server != null) {
                    server.rebindStaleEndpoints();
                }
                return unit;
            }
        }
    }
}
