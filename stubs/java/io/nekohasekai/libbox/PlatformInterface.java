/*
 * Stands in for the gomobile binding's PlatformInterface: what the core asks of the platform that
 * runs it (the app's VPN service). A service that starts asks it to start the default-interface
 * monitor, which tells the core's listener of each change of the default network, and to close
 * it when the service closes; lookups of a DNS server of type "local" go to its LocalDNSTransport.
 */
package io.nekohasekai.libbox;

public interface PlatformInterface {
    void startDefaultInterfaceMonitor(InterfaceUpdateListener listener);

    void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener);

    LocalDNSTransport localDNSTransport();
}
