/*
 * Told about each array value a ParcelReader reads: the key, the element type, whether the value
 * is an array, and the value read (null when absent).
 */
package unnamed;

public interface ReadListener {
    void onRead(String key, Class type, boolean isArray, Object value);
}
