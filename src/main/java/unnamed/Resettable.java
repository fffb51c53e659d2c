/*
 * Contract for objects that accept one listener and can be reset.
 */
package unnamed;

public interface Resettable {
    void setListener(Listener listener);

    void reset();
}
