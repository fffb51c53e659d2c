/*
 * Groups static helpers that throw common exceptions or return WindowInsets.CONSUMED. The same
 * class also acts as a completion prefix checker that accepts Java identifier characters, and as a
 * view predicate that passes only focused views.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import io.github.rosemoe.sora.lang.completion.CompletionHelper;
import io.github.rosemoe.sora.util.MyCharacter;

import java.io.FileNotFoundException;

public final class CompletionPrefixChecker implements CompletionHelper.PrefixChecker, ViewPredicate {
    public static WindowInsets consumedInsets() {
        return WindowInsets.CONSUMED;
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void throwIllegalArgument(Object value) {
        throw new IllegalArgumentException(value.toString());
    }

    public static void throwFileNotFound(String message, Object value) throws FileNotFoundException {
        throw new FileNotFoundException(message.concat(String.valueOf(value)));
    }

    /**
     * Wraps any Throwable, checked ones included, in an unchecked RuntimeException so callers need
     * not declare it.
     */
    public static void rethrow(Throwable error) {
        throw new RuntimeException(error);
    }

    @Override
    public boolean check(char c) {
        return MyCharacter.isJavaIdentifierPart(c);
    }

    @Override
    public boolean test(View view) {
        return view.hasFocus();
    }
}
