/*
 * Takes one value for its kind's owner: kind 1 and 2 hear that an output surface (the value) of a
 * preview (1) or dual (2) processor closed, and stop drawing into it; other kinds pass the value
 * to the Function1 held as owner (such as a recording's error handler).
 */
package unnamed;

public final class DispatchConsumer {
    public final int kind;
    public final Object owner;

    public DispatchConsumer(int kind, Object owner, Object item) {
        this.kind = kind;
        this.owner = owner;
    }

    public void accept(Object value) {
        switch (kind) {
            case 1:
                ((RenderProcessor) owner).onOutputClosed((OutputSurface) value);
                return;
            case 2:
                ((DualSurfaceProcessor) owner).onOutputClosed((OutputSurface) value);
                return;
            default:
                ((Function1) owner).invoke(value);
        }
    }
}
