/*
 * Holds the :bg process's OpenConnectManager while the tunnel runs: the VPN service sets instance
 * when its core starts and clears it on stop. The OpenConnect and Taildrop calls read it and
 * answer "no command client" while it is null.
 */
package unnamed;

public final class OpenConnectHolder {
    public static volatile OpenConnectManager instance;

    /** Kotlin simple names of the Java classes that map to Kotlin built-in types. */
    private static final java.util.HashMap<String, String> simpleNames = new java.util.HashMap<>();

    static {
        String[][] names = {
                {"boolean", "Boolean"}, {"char", "Char"}, {"byte", "Byte"}, {"short", "Short"},
                {"int", "Int"}, {"float", "Float"}, {"long", "Long"}, {"double", "Double"},
                {"java.lang.Boolean", "Boolean"}, {"java.lang.Character", "Char"}, {"java.lang.Byte", "Byte"},
                {"java.lang.Short", "Short"}, {"java.lang.Integer", "Int"}, {"java.lang.Float", "Float"},
                {"java.lang.Long", "Long"}, {"java.lang.Double", "Double"}, {"java.lang.String", "String"},
                {"java.lang.CharSequence", "CharSequence"}, {"java.lang.Throwable", "Throwable"},
                {"java.lang.Cloneable", "Cloneable"}, {"java.lang.Number", "Number"},
                {"java.lang.Comparable", "Comparable"}, {"java.lang.Enum", "Enum"},
                {"java.lang.annotation.Annotation", "Annotation"}, {"java.lang.Iterable", "Iterable"},
                {"java.util.Iterator", "Iterator"}, {"java.util.Collection", "Collection"},
                {"java.util.List", "List"}, {"java.util.Set", "Set"}, {"java.util.ListIterator", "ListIterator"},
                {"java.util.Map", "Map"}, {"java.util.Map$Entry", "Entry"}, {"java.lang.Object", "Any"},
        };
        for (String[] pair : names) {
            simpleNames.put(pair[0], pair[1]);
        }
        for (int arity = 0; arity <= 22; arity++) {
            simpleNames.put("kotlin.jvm.functions.Function" + arity, "Function" + arity);
        }
    }

    /** The Kotlin simple name of a Java class name, or null when it has none of its own. */
    public static String lookupSimpleName(String className) {
        return simpleNames.get(className);
    }
}
