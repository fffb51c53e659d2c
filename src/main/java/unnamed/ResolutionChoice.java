/*
 * How a stream resolution is picked; DEFAULT_CHOICE takes the highest available.
 */
package unnamed;

public final class ResolutionChoice {
    public static final ResolutionChoice DEFAULT_CHOICE = new ResolutionChoice(null);

    // The bound size to stay at or below, or null for the highest available.
    public final android.util.Size boundSize;

    public ResolutionChoice(android.util.Size boundSize) {
        this.boundSize = boundSize;
    }
}
