/*
 * A component that holds resources until released.
 */
package unnamed;

public interface ReleasableComponent {
    void release();
}
