/*
 * Builds an AppFunctionData for one qualified type name. Built from an AppFunctionSpec, build()
 * also checks that every property the type's schema requires has been put, and fails with
 * IllegalStateException naming the first missing one.
 */
package unnamed;

import android.app.appsearch.GenericDocument;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppFunctionDataBuilder {
    private final AppFunctionSpec spec;
    private final GenericDocument.Builder<?> document;
    /**
     * Names of the properties actually set. A null passed to putString, putList or putData sets
     * nothing and adds no name, so a required key given null still fails build().
     */
    private final Set<String> keys = new HashSet<>();

    public AppFunctionDataBuilder(AppFunctionSpec spec) {
        this(spec, spec.qualifiedName);
    }

    public AppFunctionDataBuilder(String qualifiedName) {
        this(null, qualifiedName);
    }

    private AppFunctionDataBuilder(AppFunctionSpec spec, String qualifiedName) {
        this.spec = spec;
        // The qualified name becomes the document's schema type. With the spec constructor it is
        // the spec's own name, so the schema that is checked and the type that is built match.
        this.document = new GenericDocument.Builder<>("", "", qualifiedName);
    }

    public AppFunctionDataBuilder putString(String key, String value) {
        if (value != null) {
            document.setPropertyString(key, value);
            keys.add(key);
        }
        return this;
    }

    /**
     * Every element is stored as its String.valueOf text, so a list [1, true, null] becomes the
     * texts "1", "true" and "null", and getList reads them back only as strings.
     */
    public AppFunctionDataBuilder putList(String key, List values) {
        if (values != null) {
            String[] texts = new String[values.size()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = String.valueOf(values.get(i));
            }
            document.setPropertyString(key, texts);
            keys.add(key);
        }
        return this;
    }

    /**
     * This method takes the value before the key, unlike putString. The int is stored as a long
     * property, which getNumber returns as a Long.
     */
    public AppFunctionDataBuilder putInt(int value, String key) {
        document.setPropertyLong(key, value);
        keys.add(key);
        return this;
    }

    public AppFunctionDataBuilder putBoolean(String key, boolean value) {
        document.setPropertyBoolean(key, value);
        keys.add(key);
        return this;
    }

    public AppFunctionDataBuilder putData(AppFunctionData value, String key) {
        if (value != null) {
            document.setPropertyDocument(key, value.document);
            keys.add(key);
        }
        return this;
    }

    /**
     * Only the spec constructor gives this builder anything to check; a builder made from a bare
     * qualified name builds without checks. Keys are checked in the order requiredKeys gives them.
     */
    public AppFunctionData build() {
        if (spec != null) {
            for (String key : spec.requiredKeys()) {
                if (!keys.contains(key)) {
                    throw new IllegalStateException(
                            "Required property " + key + " of " + spec.qualifiedName + " is missing.");
                }
            }
        }
        return new AppFunctionData(document.build());
    }
}
