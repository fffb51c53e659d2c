/*
 * Immutable value holding a primary and a secondary ci1 edge plus a list of output configurations.
 * Equality, hashing and the text form are all built from these three fields.
 */
package unnamed;

import java.util.ArrayList;

public final class SurfaceEdgePair {
    public final ci1 primarySurfaceEdge;
    public final ci1 secondarySurfaceEdge;
    public final ArrayList outConfigs;

    public SurfaceEdgePair(ci1 outputEdge, ci1 outputEdge2, ArrayList arrayList) {
        // Both edges are required: Checks.failNull is called with a message and then throw null raises a
        // NullPointerException, so a pair missing an edge is never returned.
        if (outputEdge == null) {
            Checks.failNull("Null primarySurfaceEdge");
            throw null;
        }
        this.primarySurfaceEdge = outputEdge;
        if (outputEdge2 == null) {
            Checks.failNull("Null secondarySurfaceEdge");
            throw null;
        }
        this.secondarySurfaceEdge = outputEdge2;
        this.outConfigs = arrayList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SurfaceEdgePair) {
            SurfaceEdgePair surfaceEdgePair = (SurfaceEdgePair) obj;
            if (this.primarySurfaceEdge.equals(surfaceEdgePair.primarySurfaceEdge) && this.secondarySurfaceEdge.equals(surfaceEdgePair.secondarySurfaceEdge) && this.outConfigs.equals(surfaceEdgePair.outConfigs)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the field hashes in the order primary, secondary, list, multiplying by 1000003
        // between steps, so swapping the two edges generally changes the result. It uses the same
        // three fields as equals, so equal pairs always hash alike.
        return ((this.secondarySurfaceEdge.hashCode() ^ ((this.primarySurfaceEdge.hashCode() ^ 1000003) * 1000003)) * 1000003) ^ this.outConfigs.hashCode();
    }

    @Override
    public final String toString() {
        // The text is labelled In, not SurfaceEdgePair.
        return "In{primarySurfaceEdge=" + this.primarySurfaceEdge + ", secondarySurfaceEdge=" + this.secondarySurfaceEdge + ", outConfigs=" + this.outConfigs + "}";
    }
}
