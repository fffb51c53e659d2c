/*
 * An immutable pair of two values, used for map entries (key, value) and for two-part results such
 * as (status, error): a Pair under the name that the map builders (MapUtils) take.
 */
package unnamed;

public final class ValuePair extends Pair<Object, Object> {
    public ValuePair(Object first, Object second) {
        super(first, second);
    }
}
