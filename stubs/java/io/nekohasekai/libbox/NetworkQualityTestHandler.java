/*
 * Stands in for the gomobile binding's NetworkQualityTestHandler: progress of a network quality
 * test, then the result or an error message.
 */
package io.nekohasekai.libbox;

public interface NetworkQualityTestHandler {
    void onError(String message);

    void onProgress(NetworkQualityProgress progress);

    void onResult(NetworkQualityResult result);
}
