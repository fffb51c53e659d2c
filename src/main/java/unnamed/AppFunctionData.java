/*
 * A structured value going to or coming from an app function: a GenericDocument whose schema
 * type is the value's qualified type name and whose properties are its fields. Texts, lists of
 * texts, numbers, booleans and nested values are read by key; a missing key reads as null.
 */
package unnamed;

import android.app.appsearch.GenericDocument;

import java.util.Arrays;
import java.util.List;

public final class AppFunctionData {
    public final GenericDocument document;

    public AppFunctionData(GenericDocument document) {
        this.document = document;
    }

    public String getString(String key) {
        return document.getPropertyString(key);
    }

    public List getList(String key) {
        String[] values = document.getPropertyStringArray(key);
        return values == null ? null : Arrays.asList(values);
    }

    public Number getNumber(String key) {
        long[] values = document.getPropertyLongArray(key);
        return values == null || values.length == 0 ? null : values[0];
    }

    public Boolean getBoolean(String key) {
        boolean[] values = document.getPropertyBooleanArray(key);
        return values == null || values.length == 0 ? null : values[0];
    }

    public AppFunctionData getData(String key) {
        GenericDocument child = document.getPropertyDocument(key);
        return child == null ? null : new AppFunctionData(child);
    }

    @Override
    public String toString() {
        return "AppFunctionData(" + document + ")";
    }
}
