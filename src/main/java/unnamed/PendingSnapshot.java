/*
 * Immutable value holding the JPEG quality, the rotation in degrees and the completer to settle
 * for one snapshot request, with equality over all three.
 */
package unnamed;

public final class PendingSnapshot {
    public final FutureCompleter completer;
    public final int jpegQuality;
    public final int rotationDegrees;

    public PendingSnapshot(int jpegQuality, int rotationDegrees, FutureCompleter completer) {
        this.jpegQuality = jpegQuality;
        this.rotationDegrees = rotationDegrees;
        this.completer = completer;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PendingSnapshot)) {
            return false;
        }
        PendingSnapshot pendingSnapshot = (PendingSnapshot) obj;
        // The completer is compared by reference, so two requests with equal settings but
        // different completers are not equal.
        return this.jpegQuality == pendingSnapshot.jpegQuality && this.rotationDegrees == pendingSnapshot.rotationDegrees && this.completer == pendingSnapshot.completer;
    }

    @Override
    public final int hashCode() {
        // Folds quality, then rotation, with the multiplier 1000003, then XORs in the completer's
        // hash; the final ^ 0 changes nothing.
        return this.completer.hashCode() ^ (((((this.jpegQuality ^ 1000003) * 1000003) ^ this.rotationDegrees) * 1000003) ^ 0);
    }

    @Override
    public final String toString() {
        return "PendingSnapshot{jpegQuality=" + this.jpegQuality + ", rotationDegrees=" + this.rotationDegrees + ", completer=" + this.completer + "}";
    }
}
