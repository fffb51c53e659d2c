/*
 * The result types of the app-function service: the schema of each, by qualified name, and the
 * serializer that turns a value of that type into AppFunctionData. A type's serializer is the
 * class named "$" + its simple name + "Factory" in its own package (for example
 * com.zallabex.lxbox.appfunctions.$VpnStateFactory for ...appfunctions.VpnState).
 */
package unnamed;

import java.util.Map;

public final class ServiceFactory {
    private final Map<String, ? extends DataType> schemas;

    public ServiceFactory(Map<String, ? extends DataType> schemas) {
        this.schemas = schemas;
    }

    /** The object schema of a result type; null for an unknown name. */
    public ObjectSchema schemaOf(String qualifiedName) {
        DataType schema = schemas.get(qualifiedName);
        return schema instanceof ObjectSchema ? (ObjectSchema) schema : null;
    }

    /** A new serializer of the named type; fails for a type without a schema or serializer. */
    public AppFunctionSerializer serializerFor(String qualifiedName) {
        if (schemaOf(qualifiedName) == null) {
            throw new IllegalArgumentException("No schema for " + qualifiedName);
        }
        int dot = qualifiedName.lastIndexOf('.');
        String name = qualifiedName.substring(0, dot + 1) + "$" + qualifiedName.substring(dot + 1) + "Factory";
        try {
            return (AppFunctionSerializer) Class.forName(name).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No serializer for " + qualifiedName, e);
        }
    }
}
