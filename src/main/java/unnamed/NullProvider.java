/*
 * A Provider whose provideValue always returns null, whatever its arguments.
 */
package unnamed;

public final class NullProvider implements Provider {
    @Override
    public final Result provideValue(Source receiver, int index) {
        return null;
    }
}
