/*
 * The saved state of a collect call across a suspension: the state label (its top bit marks a
 * resume), the resumed result, the caller's context and the collector wrapper in use.
 */
package unnamed;

public final class CollectFrame extends ContinuationBase implements CallerContinuation {
    public int label;
    public Object result;
    public Object callerContext;
    public ContinuationBase savedCollector;

    public CollectFrame(Object owner, CallerContinuation caller) {
        this.callerContext = caller;
    }
}
