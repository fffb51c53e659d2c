/*
 * Stands in for the gomobile binding's Connection: one connection the core opened, with its route
 * and byte counters; closedAt is 0 while it is open. socket, when set, is closed with it.
 */
package io.nekohasekai.libbox;

public final class Connection {
    String id = "";
    String inbound = "";
    String network = "";
    String destination = "";
    String domain = "";
    String outbound = "";
    String outboundType = "";
    String rule = "";
    long uplinkTotal = 0;
    long downlinkTotal = 0;
    long createdAt = 0;
    long closedAt = 0;
    volatile java.io.Closeable socket;

    Connection() {
    }

    public String getID() {
        return id;
    }

    public String getInbound() {
        return inbound;
    }

    public String getNetwork() {
        return network;
    }

    public String getDestination() {
        return destination;
    }

    public String getDomain() {
        return domain;
    }

    public String getOutbound() {
        return outbound;
    }

    public String getOutboundType() {
        return outboundType;
    }

    public String getRule() {
        return rule;
    }

    public long getUplinkTotal() {
        return uplinkTotal;
    }

    public long getDownlinkTotal() {
        return downlinkTotal;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getClosedAt() {
        return closedAt;
    }
}
