/*
 * Stands in for the gomobile binding's StatusMessage: the core's periodic status (memory, threads,
 * open connections and traffic counters).
 */
package io.nekohasekai.libbox;

public final class StatusMessage {
    long memory = 0;
    int goroutines = 0;
    int connectionsIn = 0;
    int connectionsOut = 0;
    boolean trafficAvailable = false;
    long uplink = 0;
    long downlink = 0;
    long uplinkTotal = 0;
    long downlinkTotal = 0;

    StatusMessage() {
    }

    public long getMemory() {
        return memory;
    }

    public int getGoroutines() {
        return goroutines;
    }

    public int getConnectionsIn() {
        return connectionsIn;
    }

    public int getConnectionsOut() {
        return connectionsOut;
    }

    public boolean getTrafficAvailable() {
        return trafficAvailable;
    }

    public long getUplink() {
        return uplink;
    }

    public long getDownlink() {
        return downlink;
    }

    public long getUplinkTotal() {
        return uplinkTotal;
    }

    public long getDownlinkTotal() {
        return downlinkTotal;
    }
}
