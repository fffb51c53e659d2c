/*
 * Tells the core which interface is now the default one: its name, its index, and whether it is
 * expensive (metered).
 */
package unnamed;

import android.util.Log;

import io.nekohasekai.libbox.InterfaceUpdateListener;

import java.net.NetworkInterface;
import kotlin.Unit;

/**
 * Coroutine body that reports a new default network interface to the core's listener. On invoke it
 * reads the interface index from the NetworkInterface, logs the name, the index and the metered
 * flag, and then passes them on. It ignores its scope and continuation arguments and finishes at
 * once with Unit.
 */
public final class InterfaceUpdateTask implements Function2 {
    public final InterfaceUpdateListener listener;
    public final String interfaceName;
    public final NetworkInterface networkInterface;
    public final boolean expensive;

    public InterfaceUpdateTask(InterfaceUpdateListener listener, String interfaceName, NetworkInterface networkInterface, boolean expensive, Continuation continuation) {
        this.listener = listener;
        this.interfaceName = interfaceName;
        this.networkInterface = networkInterface;
        this.expensive = expensive;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        // The index is read when the task runs, not when it is built.
        int index = networkInterface.getIndex();
        Log.d("DefaultNetwork", "default interface " + interfaceName + " index=" + index + " expensive=" + expensive);
        // The fourth argument is always false here; only the name, the index and expensive vary.
        listener.updateDefaultInterface(interfaceName, index, expensive, false);
        return Unit.INSTANCE;
    }
}
