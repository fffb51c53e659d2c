/*
 * Stands in for the gomobile binding's handler of an OpenConnect status subscription: receives the
 * status of every OpenConnect endpoint, or an error message.
 */
package io.nekohasekai.libbox;

public interface OpenConnectStatusHandler {
    void onError(String message);

    void onStatusUpdate(OpenConnectStatusUpdate update);
}
