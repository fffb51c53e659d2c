/*
 * Part of the stand-in for the Go core: the core's access to the Go-side records behind the
 * binding's proxies (ConnectionTestResult, GetURLResult, HTTPHeader, ...), kept by the JNI library
 * (stubs/jni). A field is named like its accessor: "Tag" for getTag/setTag, "content" for
 * content(). Number and boolean fields are longs (0 is false); an iterator field holds a List,
 * and each call of its accessor walks the list afresh.
 */
package io.nekohasekai.libbox;

import java.util.Collection;

public final class ProxyFields {
    static {
        Libbox.touch();
    }

    private ProxyFields() {
    }

    /** Allocates a record with no fields and returns its number; wrap it in a proxy to keep it. */
    public static native int newObject();

    public static native void setLong(int refnum, String name, long value);

    public static native long getLong(int refnum, String name);

    public static native void setString(int refnum, String name, String value);

    public static native String getString(int refnum, String name);

    public static native void setObject(int refnum, String name, Object value);

    public static native Object getObject(int refnum, String name);

    public static void setBool(int refnum, String name, boolean value) {
        setLong(refnum, name, value ? 1 : 0);
    }

    /**
     * Called by the JNI library for an iterator accessor: a new iterator of the named element type
     * over the list stored in the field (none stored gives an empty one).
     */
    @SuppressWarnings("unchecked")
    static Object iterate(String kind, Object list) {
        Collection l = (Collection) list;
        switch (kind) {
            case "HTTPHeader":
                return Iterators.headers(l);
            case "GetURLRedirect":
                return Iterators.redirects(l);
            case "ConnectionTestFinding":
                return Iterators.findings(l);
            case "ChainPosition":
                return Iterators.positions(l);
            case "PoolSlot":
                return Iterators.slots(l);
            default:
                throw new IllegalArgumentException("no iterator for " + kind);
        }
    }
}
