/*
 * A pair of Optional values whose reported format type is always 18.
 */
package unnamed;

import java.util.Optional;

public final class OptionalPairNode extends OptionalPairBase {
    public OptionalPairNode(Optional first, Optional second) {
        super(first, second);
    }

    @Override
    public final int getFormatType() {
        return 18;
    }
}
