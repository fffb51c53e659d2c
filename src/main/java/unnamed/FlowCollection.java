/*
 * Abstract base for flow-style collection nodes; construction fails unless a flow style is given.
 */
package unnamed;

import java.util.Optional;

public abstract class FlowCollection extends NodeBase {
    public FlowCollection(final NodeTag tag, final int flowStyle, final Optional startMark) {
        super(tag, startMark);
        // A flowStyle of 0 counts as not provided and is passed to Checks.fail.
        if (flowStyle == 0) {
            Checks.fail("Flow style must be provided.");
        }
    }
}
