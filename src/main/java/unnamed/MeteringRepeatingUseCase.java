/*
 * Fixed settings for a use case named "MeteringRepeating". The constructor builds a mutable
 * options set once with a default option value, a target name and a source, and getConfig returns
 * that same instance.
 */
package unnamed;

public final class MeteringRepeatingUseCase implements UseCaseSettings, InputFormatSettings {
    public final MutableOptions config;

    public MeteringRepeatingUseCase() {
        MutableOptions config = MutableOptions.create();
        config.insert(UseCaseSettings.DEFAULT_OPTION, DefaultOptionValues.DEFAULT);
        config.insert(TargetSettings.NAME_OPTION, "MeteringRepeating");
        // The source stored here is the same one getSource returns, so callers reading either get
        // the same answer.
        config.insert(UseCaseSettings.SOURCE_OPTION, Source.METERING_REPEATING);
        this.config = config;
    }

    @Override
    public final Source getSource() {
        return Source.METERING_REPEATING;
    }

    @Override
    public final OptionsConfig getConfig() {
        return this.config;
    }

    @Override
    public final int getInputFormat() {
        // The input format is the constant 34 and does not depend on config.
        return 34;
    }
}
