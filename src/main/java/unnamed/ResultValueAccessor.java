/*
 * Returns the value field of the given node, which must be a ScalarNode.
 */
package unnamed;

public final class ResultValueAccessor extends BooleanLiterals {
    @Override
    public final Object extractValue(Node node) {
        return ((ScalarNode) node).value;
    }
}
