/*
 * A resource that can be checked, reset to its initial state and closed.
 */
package unnamed;

public interface ReleasableResource extends AutoCloseable {
    boolean isValid();

    void reset();

    @Override
    void close();
}
