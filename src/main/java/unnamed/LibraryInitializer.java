/*
 * Loading this class calls Initialization.run once, from its static initializer.
 */
package unnamed;

public final class LibraryInitializer implements Initializable {
    static {
        Initialization.run();
    }
}
