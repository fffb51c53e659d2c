/*
 * Collects the options of one camera use case configuration; kind tells which use case.
 */
package unnamed;

public final class OptionsBuilder {
    public final MutableOptions config = new MutableOptions();

    public OptionsBuilder(int kind) {
    }
}
