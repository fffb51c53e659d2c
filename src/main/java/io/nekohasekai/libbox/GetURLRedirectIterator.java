/*
 * Iterator (gomobile) over the redirects of a core URL fetch.
 */
package io.nekohasekai.libbox;

/**
 * Yields GetURLRedirect proxies; len reports the count, and hasNext and next walk them.
 */
public interface GetURLRedirectIterator {
    boolean hasNext();

    GetURLRedirect next();

    int len();
}
