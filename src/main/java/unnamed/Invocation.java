/*
 * Names an entrypoint to run in an engine: the library (the app bundle path) and the function.
 */
package unnamed;

public final class Invocation {
    public final String library;
    public final String function;

    public Invocation(String library, String function) {
        this.library = library;
        this.function = function;
    }

    @Override
    public String toString() {
        return "Invocation(" + library + ", " + function + ")";
    }
}
