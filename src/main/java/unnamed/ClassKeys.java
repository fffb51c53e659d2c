/*
 * Keys under which class references are compared: a primitive class and its wrapper class give the
 * same key (the wrapper), so int and Integer references are equal.
 */
package unnamed;

public final class ClassKeys {
    public static Class keyOf(ClassReference reference) {
        Class jClass = reference.jClass;
        if (!jClass.isPrimitive()) {
            return jClass;
        }
        switch (jClass.getName()) {
            case "boolean":
                return Boolean.class;
            case "char":
                return Character.class;
            case "byte":
                return Byte.class;
            case "short":
                return Short.class;
            case "int":
                return Integer.class;
            case "float":
                return Float.class;
            case "long":
                return Long.class;
            case "double":
                return Double.class;
            case "void":
                return Void.class;
            default:
                return jClass;
        }
    }
}
