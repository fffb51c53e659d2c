/*
 * BaseNode subtype that reports type code 9 and prints itself with a +SEQ prefix ahead of the base
 * text.
 */
package unnamed;

import java.util.Optional;

public final class SequenceNode2 extends BaseNode {
    public SequenceNode2(Optional optional, Optional optional2, boolean flag, int i, Optional optional3, Optional optional4) {
        super(optional, optional2, flag, i, optional3, optional4);
    }

    @Override
    public final int typeCode() {
        return 9;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("+SEQ");
        // Mode 1 adds " []" after the prefix, so such a node prints as "+SEQ []" followed by the
        // base text.
        if (this.mode == 1) {
            sb.append(" []");
        }
        sb.append(super.toString());
        return sb.toString();
    }
}
