/*
 * Reads typed values of app-function parameters by name from a GenericDocument, with parcelables
 * taken from an extras Bundle. An absent value reads as null. Nested objects are read through
 * child readers, and getObject turns a reader into an object of a type through that type's
 * generated serializer ("$" + simple name + "Factory" in its package).
 */
package unnamed;

import android.app.appsearch.GenericDocument;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ParcelReader {
    public final GenericDocument document;
    public final Bundle extras;
    public ReadListener listener;

    public ParcelReader(GenericDocument document, Bundle extras) {
        this.document = document;
        // A null extras becomes Bundle.EMPTY, so the parcelable lookups below never run on a null
        // bundle.
        this.extras = extras != null ? extras : Bundle.EMPTY;
    }

    /**
     * Presence is tested through getProperty because the typed getters return 0, 0.0 or false for
     * a missing key, which could not be told apart from a stored zero.
     */
    private boolean has(String key) {
        return document.getProperty(key) != null;
    }

    public Integer getInt(String key) {
        // The stored value is a long and the int cast keeps only its low 32 bits: 4294967297 (2^32
        // + 1) reads as 1.
        return has(key) ? (int) document.getPropertyLong(key) : null;
    }

    public Long getLong(String key) {
        return has(key) ? document.getPropertyLong(key) : null;
    }

    public Float getFloat(String key) {
        // Narrowing to float loses precision, and a double beyond float range reads as infinity.
        return has(key) ? (float) document.getPropertyDouble(key) : null;
    }

    public Double getDouble(String key) {
        return has(key) ? document.getPropertyDouble(key) : null;
    }

    public Boolean getBoolean(String key) {
        return has(key) ? document.getPropertyBoolean(key) : null;
    }

    /**
     * Bytes and strings need no presence test, since these getters return null for an absent key.
     */
    public byte[] getBytes(String key) {
        return document.getPropertyBytes(key);
    }

    public String getString(String key) {
        return document.getPropertyString(key);
    }

    // A value of another type than asked for reads as null.
    public Object getParcelable(Class type, String key) {
        // type.isInstance(null) is false, so a missing key also reads as null.
        Object value = extras.getParcelable(key);
        return type.isInstance(value) ? value : null;
    }

    public ParcelReader getChildParcelReader(String key) {
        GenericDocument child = document.getPropertyDocument(key);
        // The child reader takes the nested bundle stored under the same key; when there is none,
        // getBundle gives null and the constructor turns that into Bundle.EMPTY.
        return child == null ? null : new ParcelReader(child, extras.getBundle(key));
    }

    public Object getObject(Class type) {
        String name = type.getName();
        int dot = name.lastIndexOf('.');
        // For a.b.Note this yields a.b.$NoteFactory; for a nested a.b.Outer$Inner the simple name
        // gives a.b.$InnerFactory; with no package, lastIndexOf returns -1 and the prefix is
        // empty.
        String factoryName = name.substring(0, dot + 1) + "$" + type.getSimpleName() + "Factory";
        try {
            // The factory needs a public no-argument constructor; a missing class or constructor
            // ends in the ReflectiveOperationException handler, while a class that is not an
            // AppFunctionSerializer throws ClassCastException uncaught.
            AppFunctionSerializer serializer = (AppFunctionSerializer) Class.forName(factoryName).getConstructor().newInstance();
            // The serializer reads this reader's whole document, so a nested object is read from
            // its child reader.
            return serializer.fromAppFunctionData(new AppFunctionData(document));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No serializer for " + name, e);
        }
    }

    public int[] getIntArray(String key) {
        long[] values = document.getPropertyLongArray(key);
        if (values == null) {
            return null;
        }
        int[] ints = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each long is narrowed to int just as in getInt.
            ints[i] = (int) values[i];
        }
        return ints;
    }

    public float[] getFloatArray(String key) {
        double[] values = document.getPropertyDoubleArray(key);
        if (values == null) {
            return null;
        }
        float[] floats = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            floats[i] = (float) values[i];
        }
        return floats;
    }

    // A long[], double[] or boolean[] value, by the array class asked for.
    public Object getArray(Class arrayClass, String key) {
        // Only these three array classes are accepted; any other, int[] included, throws
        // IllegalArgumentException, while an absent key gives null.
        if (arrayClass == long[].class) {
            return document.getPropertyLongArray(key);
        }
        if (arrayClass == double[].class) {
            return document.getPropertyDoubleArray(key);
        }
        if (arrayClass == boolean[].class) {
            return document.getPropertyBooleanArray(key);
        }
        throw new IllegalArgumentException("Unsupported array type " + arrayClass.getName());
    }

    public List getStringList(String key) {
        String[] values = document.getPropertyStringArray(key);
        // The copy into an ArrayList makes the result growable, unlike the fixed-size view of
        // Arrays.asList.
        return values == null ? null : new ArrayList(Arrays.asList(values));
    }

    // Items of another type than asked for are left out.
    public ArrayList getParcelableList(Class type, String key) {
        ArrayList<Parcelable> values = extras.getParcelableArrayList(key);
        if (values == null) {
            return null;
        }
        ArrayList kept = new ArrayList(values.size());
        for (Parcelable value : values) {
            // Null items fail isInstance too, so they are dropped together with items of other
            // types.
            if (type.isInstance(value)) {
                kept.add(value);
            }
        }
        return kept;
    }

    public Iterable getObjects(String key) {
        GenericDocument[] children = document.getPropertyDocumentArray(key);
        if (children == null) {
            return null;
        }
        ArrayList readers = new ArrayList(children.length);
        for (GenericDocument child : children) {
            // Readers made here get null extras, which becomes Bundle.EMPTY, so getParcelable on
            // them finds nothing, unlike a reader from getChildParcelReader.
            readers.add(new ParcelReader(child, null));
        }
        return readers;
    }
}
