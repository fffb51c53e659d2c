/*
 * Stands in for the gomobile binding's TaildropSendHandler: progress of a Taildrop send, per file
 * index and byte count, then the finish message or an error message.
 */
package io.nekohasekai.libbox;

public interface TaildropSendHandler {
    void onError(String message);

    void onFileCompleted(int index, long bytes);

    void onFinish(String message);

    void onProgress(int index, long bytes);
}
