/*
 * A resolver factory that excludes whole classes from serialization or deserialization. create
 * asks excludesClass about both directions and returns null when neither applies; otherwise it
 * returns an ExcludingResolver told which directions to skip. DEFAULT and any clone share the same
 * empty exclusion list.
 */
package unnamed;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ClassExclusionFactory implements ResolverFactory, Cloneable {
    public static final ClassExclusionFactory DEFAULT = new ClassExclusionFactory();
    public final List serializeExclusions = Collections.EMPTY_LIST;
    public final List deserializeExclusions = serializeExclusions;

    @Override
    public final Resolver create(JsonMapper gson, TypeKey typeToken) {
        Class<?> c = typeToken.rawType;
        boolean skipSerialization = excludesClass(c, true);
        boolean skipDeserialization = excludesClass(c, false);
        if (!skipSerialization && !skipDeserialization) {
            return null;
        }
        // The resolver takes skipDeserialization before skipSerialization; swapping them would
        // skip the wrong direction.
        return new ExcludingResolver(this, skipDeserialization, skipSerialization, gson, typeToken);
    }

    public final boolean excludesClass(Class clazz, boolean serialize) {
        if (!serialize) {
            // For deserialization only, a non-enum class that is non-static and anonymous or local
            // is always excluded; with the exclusion lists empty, this is the only way the method
            // returns true.
            if (!Enum.class.isAssignableFrom(clazz)) {
                if (!Modifier.isStatic(clazz.getModifiers()) && (clazz.isAnonymousClass() || clazz.isLocalClass())) {
                    return true;
                }
            }
        }
        List exclusions = serialize ? this.serializeExclusions : this.deserializeExclusions;
        Iterator iterator = exclusions.iterator();
        if (!iterator.hasNext()) {
            return false;
        }
        iterator.next().getClass();
        Errors.unsupported();
        return false;
    }

    @Override
    public final Object clone() {
        // Object.clone cannot throw here because the class implements Cloneable; the copy is
        // shallow and shares the lists.
        try {
            return (ClassExclusionFactory) super.clone();
        } catch (CloneNotSupportedException e) {
            ReflectionHelper.throwAssertion(e);
            return null;
        }
    }
}
