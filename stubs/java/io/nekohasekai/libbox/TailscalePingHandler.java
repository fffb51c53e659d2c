/*
 * Stands in for the gomobile binding's TailscalePingHandler: receives ping results, or an error
 * message.
 */
package io.nekohasekai.libbox;

public interface TailscalePingHandler {
    void onError(String message);

    void onPingResult(TailscalePingResult result);
}
