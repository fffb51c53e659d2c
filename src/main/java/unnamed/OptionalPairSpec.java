/*
 * Pairs two Optional values with a kind. Kind 0 gives priority 10 and the label -STR; any other
 * kind gives 11 and +STR.
 */
package unnamed;

import java.util.Optional;

public final class OptionalPairSpec extends PairBase {

    public final int kind;

    public OptionalPairSpec(Optional first, Optional second, int i) {
        super(first, second);
        this.kind = i;
    }

    @Override
    public final int getPriority() {
        return this.kind != 0 ? 11 : 10;
    }

    @Override
    public final String toString() {
        return this.kind != 0 ? "+STR" : "-STR";
    }
}
