/*
 * Concrete StateHolder that adds no behaviour of its own.
 */
package unnamed;

public final class DefaultStateHolder extends StateHolder {
}
