/*
 * Event value wrapping one hi1 surface output. The event code is fixed at 0 and appears only in
 * the text form.
 */
package unnamed;

public final class SurfaceOutputEvent {
    public final hi1 surfaceOutput;

    public SurfaceOutputEvent(hi1 surfaceOutput) {
        this.surfaceOutput = surfaceOutput;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SurfaceOutputEvent) {
            // Compares by identity, so two events are equal only when they hold the very same hi1
            // instance.
            return this.surfaceOutput == ((SurfaceOutputEvent) obj).surfaceOutput;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // XOR with a fixed constant; equal events share one instance and therefore one hash.
        return this.surfaceOutput.hashCode() ^ 0xd5009d89;
    }

    @Override
    public final String toString() {
        return "Event{eventCode=0, surfaceOutput=" + this.surfaceOutput + "}";
    }
}
