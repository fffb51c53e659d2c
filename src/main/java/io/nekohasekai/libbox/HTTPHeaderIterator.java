/*
 * Iterator (gomobile) over the HTTP headers of a core reply.
 */
package io.nekohasekai.libbox;

/**
 * Yields HTTPHeader proxies; len reports the count, and hasNext and next walk them.
 */
public interface HTTPHeaderIterator {
    boolean hasNext();

    HTTPHeader next();

    int len();
}
