/*
 * How a camera stream's frames are transformed for display: the rotation in degrees and whether
 * they are mirrored. Compared by value.
 */
package unnamed;

public final class TransformationInfo {
    public final int rotationDegrees;
    public final boolean mirroring;

    public TransformationInfo(int rotationDegrees, boolean mirroring) {
        this.rotationDegrees = rotationDegrees;
        this.mirroring = mirroring;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TransformationInfo)) {
            return false;
        }
        TransformationInfo info = (TransformationInfo) other;
        return rotationDegrees == info.rotationDegrees && mirroring == info.mirroring;
    }

    @Override
    public int hashCode() {
        return rotationDegrees * 31 + (mirroring ? 1 : 0);
    }

    @Override
    public String toString() {
        return "TransformationInfo{rotationDegrees=" + rotationDegrees + ", mirroring=" + mirroring + "}";
    }
}
