/*
 * A source that carries a label naming it in logs.
 */
package unnamed;

public interface TaggedSource {
    void setLabel(String label);
}
