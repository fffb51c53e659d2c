/*
 * A command request for closing everything; each instance owns a fresh Listener as closeSignal,
 * and toString gives RequestCloseAll.
 */
package unnamed;

public final class CloseAllRequest extends CommandRequest {
    public final Listener closeSignal = new Listener();

    @Override
    public final String toString() {
        return "RequestCloseAll";
    }
}
