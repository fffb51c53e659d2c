/*
 * Stands in for the gomobile binding's ConnectionTestHandler: receives each stage of a connection
 * test as it changes, then either the result or an error message.
 */
package io.nekohasekai.libbox;

public interface ConnectionTestHandler {
    void onError(String message);

    void onResult(ConnectionTestResult result);

    void onStage(ConnectionTestStage stage);
}
