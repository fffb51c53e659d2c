/*
 * The schema side of a value being serialized: its qualified type name and the table of all
 * result types (ServiceFactory), from which it reads the properties that the type requires and
 * finds the spec of a nested value.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class AppFunctionSpec {
    public final String qualifiedName;
    public final ServiceFactory components;

    public AppFunctionSpec(String qualifiedName, ServiceFactory components) {
        this.qualifiedName = qualifiedName;
        this.components = components;
    }

    /** The properties the type's schema requires; none when the type has no schema. */
    public List<String> requiredKeys() {
        ObjectSchema schema = components.schemaOf(qualifiedName);
        return schema != null ? schema.getRequired() : Collections.<String>emptyList();
    }

    /**
     * The spec of the nested value under key, of type typeName. Fails when the schema has no such
     * property, or when the property refers to another type.
     */
    public AppFunctionSpec getChild(String key, String typeName) {
        ObjectSchema schema = components.schemaOf(qualifiedName);
        DataType property = schema != null ? schema.getProperties().get(key) : null;
        String referenced = property instanceof ObjectReferenceSchema
                ? ((ObjectReferenceSchema) property).typeName
                : property instanceof ObjectSchema ? ((ObjectSchema) property).typeName : null;
        if (referenced == null || !referenced.equals(typeName)) {
            throw new IllegalArgumentException(qualifiedName + " has no property " + key + " of type " + typeName);
        }
        return new AppFunctionSpec(typeName, components);
    }
}
