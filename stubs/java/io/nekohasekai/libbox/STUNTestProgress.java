/*
 * Stands in for the gomobile binding's STUNTestProgress: what a STUN test knows so far (phase is one of
 * Libbox.STUNPhase*, NAT mapping one of Libbox.NAT*).
 */
package io.nekohasekai.libbox;

public final class STUNTestProgress {
    int phase = 0;
    String externalAddr = "";
    int latencyMs = 0;
    int natMapping = 0;

    STUNTestProgress() {
    }

    public int getPhase() {
        return phase;
    }

    public String getExternalAddr() {
        return externalAddr;
    }

    public int getLatencyMs() {
        return latencyMs;
    }

    public int getNATMapping() {
        return natMapping;
    }
}
