/*
 * Stands in for the gomobile binding's OpenConnectTunnelInfo: the tunnel an OpenConnect endpoint
 * holds.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class OpenConnectTunnelInfo {
    String server = "";
    String flavor = "";
    String transport = "";
    int mtu = 0;
    long connectedSince = 0;
    final List<String> ipv4 = new ArrayList<>();
    final List<String> ipv6 = new ArrayList<>();
    final List<String> dns = new ArrayList<>();

    OpenConnectTunnelInfo() {
    }

    public String getServer() {
        return server;
    }

    public String getFlavor() {
        return flavor;
    }

    public String getTransport() {
        return transport;
    }

    public int getMTU() {
        return mtu;
    }

    public long getConnectedSince() {
        return connectedSince;
    }

    public StringIterator iPv4() {
        return Iterators.strings(ipv4);
    }

    public StringIterator iPv6() {
        return Iterators.strings(ipv6);
    }

    public StringIterator dns() {
        return Iterators.strings(dns);
    }
}
