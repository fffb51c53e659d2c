/*
 * Stands in for the gomobile binding's InterfaceUpdateListener: the platform tells the core which
 * network interface is now the default one (an empty name and index -1 when there is none).
 */
package io.nekohasekai.libbox;

public interface InterfaceUpdateListener {
    void updateDefaultInterface(String interfaceName, int interfaceIndex, boolean isExpensive, boolean isConstrained);
}
