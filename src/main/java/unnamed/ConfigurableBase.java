/*
 * Supplies default options for a BaseConfigurable and forwards transform to its internal
 * implementation.
 */
package unnamed;

public class ConfigurableBase extends BaseConfigurable implements Configurable {
    public ConfigurableBase(Element element, boolean showDebugLogs, boolean cachedChained) {
        super(element, showDebugLogs, cachedChained);
    }
    @Override
    public final ProcessorNodeHandler createDefaults() {
        TextOption textOption = TextOption.INSTANCE;
        Dispatcher.register(3, textOption);
        SizeOption sizeOption = SizeOption.INSTANCE;
        Dispatcher.register(3, sizeOption);
        return new ProcessorNodeHandler(this, textOption, sizeOption, null, 11);
    }
    @Override
    public final Object transform(SuspendHandle messenger) {
        return transformInternal(messenger);
    }
}
