/*
 * Work launched on a dispatcher, chosen by kind. Kind 2 follows a switch of the default interface:
 * after a short settle delay it makes the running VPN reset its network, unless a newer switch has
 * replaced this job as Emitter.restartJob in the meantime.
 */
package unnamed;

import com.zallabex.lxbox.vpn.BoxVpnService;
import kotlin.Unit;

public final class Task implements Function2, Runnable {
    public static final long SETTLE_DELAY_MS = 1000L;

    /** The coroutine that a Runnable task resumes when run, or null. */
    public Coroutine coroutine;

    public Task(Coroutine coroutine, Object value, int kind) {
        this.coroutine = coroutine;
    }

    /** Resumes the coroutine given to the Runnable constructor. */
    @Override
    public void run() {
        coroutine.resume();
    }

    public Task(int kind, Continuation continuation) {
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        try {
            Thread.sleep(SETTLE_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Unit.INSTANCE;
        }
        // The job running this task is the scope it is handed; a newer switch replaces it.
        if (Emitter.restartJob != null && Emitter.restartJob != scope) {
            return Unit.INSTANCE;
        }
        BoxVpnService.reconnect(AppContextUtils.appContext());
        return Unit.INSTANCE;
    }
}
