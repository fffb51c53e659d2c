/*
 * Serializable GenericArrayType whose component type is normalized through Dispatch.g at
 * construction. equals accepts any GenericArrayType implementation and compares through
 * Dispatch.typeEquals, while the hash comes from the component type alone. toString appends "[]"
 * to the component text from Dispatch.Q.
 */
package unnamed;

import java.io.Serializable;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.Objects;

public final class GenericArrayTypeImpl implements GenericArrayType, Serializable {
    public final Type componentType;

    public GenericArrayTypeImpl(Type type) {
        Objects.requireNonNull(type);
        this.componentType = Dispatch.g(type);
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof GenericArrayType) && Dispatch.typeEquals(this, (GenericArrayType) obj);
    }

    @Override
    public final Type getGenericComponentType() {
        return this.componentType;
    }

    @Override
    public final int hashCode() {
        return this.componentType.hashCode();
    }

    @Override
    public final String toString() {
        return Dispatch.Q(this.componentType) + "[]";
    }
}
