/*
 * Stands in for the gomobile binding's TailscaleStatusHandler: receives the status of every
 * Tailscale endpoint, or an error message.
 */
package io.nekohasekai.libbox;

public interface TailscaleStatusHandler {
    void onError(String message);

    void onStatusUpdate(TailscaleStatusUpdate update);
}
