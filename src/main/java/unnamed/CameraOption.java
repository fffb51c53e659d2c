/*
 * Value type naming a camera option by id, value class and optional token, with equals and
 * hashCode over all three so equal options collapse in sets and maps.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

/**
 * A camera option identified by an id, the class of its value and an optional request key token.
 */
public final class CameraOption {

    public CameraOption(String id, Class<?> valueClass, CaptureRequest.Key<?> token) {
        this.id = id;
        if (valueClass == null) {
            Checks.failNull("Null valueClass");
            // If failNull ever returns, throw null still raises NullPointerException, so a null
            // valueClass is never stored.
            throw null;
        }
        this.valueClass = valueClass;
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CameraOption) {
            CameraOption other = (CameraOption) o;
            // A null token equals only another null token.
            return this.id.equals(other.id)
                    && this.valueClass.equals(other.valueClass)
                    && (this.token == null ? other.token == null :
                    this.token.equals(other.token));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field's hash is folded in by multiplying by 1000003 and then XOR-ing. A null token
        // adds 0, which keeps hashCode consistent with equals.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.id.hashCode();
        h$ *= 1000003;
        h$ ^= this.valueClass.hashCode();
        h$ *= 1000003;
        h$ ^= (token == null) ? 0 : token.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "Option{"
                + "id=" + id
                + ", valueClass=" + valueClass
                + ", token=" + token
                + "}";
    }

    public final String id;
    public final Class<?> valueClass;
    /**
     * Typed as Object, although the constructor accepts only a CaptureRequest.Key.
     */
    public final Object token;
}
