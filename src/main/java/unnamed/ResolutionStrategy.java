/*
 * How a stream resolution is chosen: the bound size to look around (null for the highest
 * available) and the fallback rule applied when that size is unsupported.
 */
package unnamed;

public final class ResolutionStrategy {
    public static final ResolutionStrategy HIGHEST_AVAILABLE = new ResolutionStrategy(null, 0);

    public final Object boundSize;
    public final long fallbackRule;

    public ResolutionStrategy(Object boundSize, long fallbackRule) {
        this.boundSize = boundSize;
        this.fallbackRule = fallbackRule;
    }
}
