/*
 * Stands in for the gomobile binding's TailscaleEndpointStatusIterator: walks TailscaleEndpointStatus values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface TailscaleEndpointStatusIterator {
    boolean hasNext();

    TailscaleEndpointStatus next();

    int len();
}
