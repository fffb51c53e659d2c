/*
 * Stands in for the gomobile binding's OpenConnectEndpointStatusIterator: walks OpenConnectEndpointStatus values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface OpenConnectEndpointStatusIterator {
    boolean hasNext();

    OpenConnectEndpointStatus next();

    int len();
}
