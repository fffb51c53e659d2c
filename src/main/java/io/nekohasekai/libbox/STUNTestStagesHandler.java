/*
 * Callback interface (gomobile) of the core's staged STUN test.
 */
package io.nekohasekai.libbox;

/**
 * Receives callbacks from a staged STUN test: each stage, progress, the final result or an error
 * message.
 */
public interface STUNTestStagesHandler {
    void onError(String message);

    void onProgress(STUNTestProgress progress);

    void onResult(STUNTestStagesResult result);

    void onStage(ConnectionTestStage stage);
}
