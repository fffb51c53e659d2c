/*
 * Wraps a Java Class as a Kotlin-style class reference without full reflection support.
 * computeSimpleName derives a Kotlin-style simple name and consults
 * OpenConnectHolder.lookupSimpleName for mapped names. Equality and hashing go through
 * ClassKeys.keyOf rather than the Class itself. A static table records the position of Function0
 * to Function22.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.functions.Function7;
import kotlin.jvm.functions.Function8;
import kotlin.jvm.functions.Function9;
import kotlin.jvm.functions.Function10;
import kotlin.jvm.functions.Function11;
import kotlin.jvm.functions.Function12;
import kotlin.jvm.functions.Function13;
import kotlin.jvm.functions.Function14;
import kotlin.jvm.functions.Function15;
import kotlin.jvm.functions.Function16;
import kotlin.jvm.functions.Function17;
import kotlin.jvm.functions.Function18;
import kotlin.jvm.functions.Function19;
import kotlin.jvm.functions.Function20;
import kotlin.jvm.functions.Function21;
import kotlin.jvm.functions.Function22;

public final class ClassReference implements KClass, KClassifier, KAnnotatedElement {
    public final Class jClass;
    public static final Map INDEX_BY_CLASS;

    public ClassReference(Class jClass) {
        this.jClass = jClass;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    /**
     * Derives the simple name of the referenced class, or null for anonymous classes.
     */
    public final String computeSimpleName() {
        Class jClass = this.jClass;
        if (jClass.isAnonymousClass()) {
            return null;
        }
        // For a local class, strips the enclosing method or constructor name plus '$' from the
        // simple name, so "run$Helper" inside method run becomes "Helper". When that prefix is
        // absent, the whole simple name is kept.
        if (jClass.isLocalClass()) {
            String givenSimpleName = jClass.getSimpleName();
            Method enclosingMethod = jClass.getEnclosingMethod();
            if (enclosingMethod != null) {
                return StringUtilsKt.substringAfter(givenSimpleName, enclosingMethod.getName() + "$", givenSimpleName);
            }
            Constructor enclosingConstructor = jClass.getEnclosingConstructor();
            if (enclosingConstructor != null) {
                return StringUtilsKt.substringAfter(givenSimpleName, enclosingConstructor.getName() + "$", givenSimpleName);
            }
            // With no enclosing method or constructor, drops everything up to and including the
            // first '$', so "a$B" gives "B".
            int index = givenSimpleName.indexOf('$', 0);
            if (index == -1) {
                return givenSimpleName;
            }
            index++;
            return givenSimpleName.substring(index, givenSimpleName.length());
        }
        // Arrays of mapped primitives get the mapped name with "Array" appended. Arrays of objects
        // or of unmapped primitives all report just "Array".
        if (jClass.isArray()) {
            Class componentType = jClass.getComponentType();
            String arrayName = null;
            if (componentType.isPrimitive()) {
                String primitiveName = OpenConnectHolder.lookupSimpleName(componentType.getName());
                if (primitiveName != null) {
                    arrayName = primitiveName.concat("Array");
                }
            }
            if (arrayName == null) {
                return "Array";
            }
            return arrayName;
        }
        String mappedName = OpenConnectHolder.lookupSimpleName(jClass.getName());
        if (mappedName == null) {
            return jClass.getSimpleName();
        }
        return mappedName;
    }

    @Override
    public final boolean equals(Object other) {
        // Two references are equal when ClassKeys.keyOf gives equal keys. hashCode uses the same
        // key, so the two stay consistent.
        return other instanceof ClassReference && ClassKeys.keyOf(this).equals(ClassKeys.keyOf((ClassReference) other));
    }

    @Override
    public final int hashCode() {
        return ClassKeys.keyOf(this).hashCode();
    }

    @Override
    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }

    // Maps each function class to its position in the list.
    static {
        Iterable functionClasses = CollectionUtils.listOf(new Class[]{Function0.class, Function1.class, Function2.class, Function3.class, Function4.class, Function5.class, Function6.class, Function7.class, Function8.class, Function9.class, Function10.class, Function11.class, Function12.class, Function13.class, Function14.class, Function15.class, Function16.class, Function17.class, Function18.class, Function19.class, Function20.class, Function21.class, Function22.class});
        ArrayList pairs = new ArrayList(IterableUtils.collectionSizeOrDefault(functionClasses, 10));
        int index = 0;

        for (Object item : functionClasses) {
            int nextIndex = index + 1;
            // The index turns negative only after int overflow, which a 23-entry list cannot
            // reach.
            if (index < 0) {
                CollectionUtils.throwIndexOverflow();
                throw null;
            }

            Class functionClass = (Class) item;
            Integer position = index;
            pairs.add(new ValuePair(functionClass, position));
            index = nextIndex;
        }

        // The resulting map sends Function0 to 0 and each FunctionN to N, for example Function2 to
        // 2.
        INDEX_BY_CLASS = MapUtils.toMap(pairs);
    }
}
