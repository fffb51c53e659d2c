/*
 * A use case and the capture bridge it takes pictures through.
 */
package unnamed;

public final class UseCaseHolder {
    public final Object bridge;

    public UseCaseHolder(Object bridge) {
        this.bridge = bridge;
    }
}
