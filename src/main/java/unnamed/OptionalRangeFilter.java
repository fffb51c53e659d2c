/*
 * OptionalPairBase over two Optional values, with getSortOrder fixed at 17.
 */
package unnamed;

import java.util.Optional;

public final class OptionalRangeFilter extends OptionalPairBase {
    @Override
    public final int getSortOrder() {
        return 17;
    }

    public OptionalRangeFilter(Optional optional, Optional optional2) {
        super(optional, optional2);
    }
}
