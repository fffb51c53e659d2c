/*
 * Stand-in for the sora editor's MyCharacter (io.github.rosemoe.sora.util): character class tests,
 * done here with java.lang.Character.
 */
package io.github.rosemoe.sora.util;

public final class MyCharacter {
    public static boolean isJavaIdentifierPart(char c) {
        return Character.isJavaIdentifierPart(c);
    }
}
