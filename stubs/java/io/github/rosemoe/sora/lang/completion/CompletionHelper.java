/*
 * Stand-in for the sora editor's CompletionHelper (io.github.rosemoe.sora): only the PrefixChecker
 * callback that decides which characters belong to the word being completed.
 */
package io.github.rosemoe.sora.lang.completion;

public final class CompletionHelper {
    /** Tells whether a character is part of the completion prefix. */
    public interface PrefixChecker {
        boolean check(char c);
    }

    /** The run of characters accepted by checker that ends at column of line. */
    public static String computePrefix(CharSequence line, int column, PrefixChecker checker) {
        int end = Math.min(column, line.length());
        int begin = end;
        while (begin > 0 && checker.check(line.charAt(begin - 1))) {
            begin--;
        }
        return line.subSequence(begin, end).toString();
    }
}
