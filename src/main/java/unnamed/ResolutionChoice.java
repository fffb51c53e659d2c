/*
 * How a stream resolution is picked; DEFAULT_CHOICE takes the highest available.
 */
package unnamed;

public final class ResolutionChoice {
    public static final ResolutionChoice DEFAULT_CHOICE = new ResolutionChoice(null);

    public ResolutionChoice(android.util.Size boundSize) {
    }
}
