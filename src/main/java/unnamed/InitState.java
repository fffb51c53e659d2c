/*
 * Process-wide marker that the handlers' shared setup has run.
 */
package unnamed;

public final class InitState {
    public static final Object marker = new Object();
}
