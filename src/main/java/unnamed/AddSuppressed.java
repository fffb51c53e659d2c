/*
 * Throwable.addSuppressed looked up by reflection, for runtimes that may lack it; null when absent.
 */
package unnamed;

import java.lang.reflect.Method;

public final class AddSuppressed {
    public static final Method method = lookup();

    private static Method lookup() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
