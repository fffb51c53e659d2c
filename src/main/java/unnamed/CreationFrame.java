/*
 * The saved state of a creation call across a suspension: the state label (its top bit marks a
 * resume) and the resumed result.
 */
package unnamed;

public final class CreationFrame extends ContinuationBase {
    public int label;
    public Object result;

    public CreationFrame(Object owner, ContinuationBase caller) {
    }
}
