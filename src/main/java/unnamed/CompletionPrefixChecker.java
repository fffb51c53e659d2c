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

    public static void throwIndexOutOfBounds(String str) {
        throw new IndexOutOfBoundsException(str);
    }

    public static void throwIllegalArgument(Object obj) {
        throw new IllegalArgumentException(obj.toString());
    }

    public static void throwFileNotFound(String str, Object obj) throws FileNotFoundException {
        throw new FileNotFoundException(str.concat(String.valueOf(obj)));
    }

    /**
     * Wraps any Throwable, checked ones included, in an unchecked RuntimeException so callers need
     * not declare it.
     */
    public static void rethrow(Throwable th) {
        throw new RuntimeException(th);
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
