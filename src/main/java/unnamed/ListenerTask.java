/*
 * Work run on a dispatcher for the default-interface monitor; kind 8 tells the core that there is
 * no default interface any more (the network was lost).
 */
package unnamed;

import io.nekohasekai.libbox.InterfaceUpdateListener;
import kotlin.Unit;

public final class ListenerTask implements Function2 {
    public final InterfaceUpdateListener listener;

    public ListenerTask(InterfaceUpdateListener listener, Continuation continuation, int kind) {
        this.listener = listener;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        // An empty name with index -1 means there is no default interface.
        listener.updateDefaultInterface("", -1, false, false);
        return Unit.INSTANCE;
    }
}
