/*
 * Stands in for the gomobile binding's RuleIterator: walks Rule values handed out by the Go core;
 * len reports the count, and hasNext and next walk them.
 */
package io.nekohasekai.libbox;

public interface RuleIterator {
    boolean hasNext();

    Rule next();

    int len();
}
