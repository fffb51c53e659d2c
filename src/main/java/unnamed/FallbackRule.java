/*
 * A fallback rule for choosing a video quality when the wanted one is unsupported: kind 0 higher
 * or lower, 1 strictly higher, 2 lower or higher, 3 strictly lower than quality.
 */
package unnamed;

public final class FallbackRule {
    public final int kind;
    public final Object quality;

    public FallbackRule(int kind, Object quality) {
        this.kind = kind;
        this.quality = quality;
    }

    @Override
    public String toString() {
        return "FallbackRule(kind=" + kind + ", quality=" + quality + ")";
    }
}
