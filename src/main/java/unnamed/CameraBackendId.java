/*
 * Wraps a backend id string as a value type that is equal, hashed and printed by that string
 * alone.
 */
package unnamed;

public final class CameraBackendId {

    public final String value;

    public CameraBackendId(String value) {
        this.value = value;
    }

    /**
     * Static so the same text can be produced from a raw string without building an instance.
     */
    public static String describe(String str) {
        return "CameraBackendId(value=" + str + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof CameraBackendId) && PluginHelpers.equalsNullable(this.value, ((CameraBackendId) obj).value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return describe(this.value);
    }
}
