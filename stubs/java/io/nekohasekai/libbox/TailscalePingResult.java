/*
 * Stands in for the gomobile binding's TailscalePingResult: one answer to a Tailscale ping.
 */
package io.nekohasekai.libbox;

public final class TailscalePingResult {
    double latencyMs = 0;
    boolean isDirect = false;
    String endpoint = "";
    String derpRegionCode = "";
    String error = "";

    TailscalePingResult() {
    }

    public double getLatencyMs() {
        return latencyMs;
    }

    public boolean getIsDirect() {
        return isDirect;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getDERPRegionCode() {
        return derpRegionCode;
    }

    public String getError() {
        return error;
    }
}
