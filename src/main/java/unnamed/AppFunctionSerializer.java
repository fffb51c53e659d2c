/*
 * Declares two-way conversion between a response object and AppFunctionData. The default helpers
 * support toAppFunctionData: one picks a builder from the spec or the identifier, and the other
 * null-checks the built data and passes it through.
 */
package unnamed;

import java.util.Objects;

/**
 * Interface for serializing and deserializing app functions. The serializer can convert between
 * {@link AppFunctionData} and application function response object.
 *
 * @param <ResponseObjectType> The type of the application function response object
 */
public interface AppFunctionSerializer<ResponseObjectType> {

    /**
     * Converts an {@code AppFunctionData} object to an application function response object.
     *
     * @param data The {@code AppFunctionData} to convert.
     * @return The converted application function response object.
     */
    ResponseObjectType fromAppFunctionData(AppFunctionData data);

    /**
     * Converts an application function response object to an {@code AppFunctionData} object.
     *
     * @param spec app function's metadata
     * @param responseObject The application function response object to convert.
     * @return The converted {@code AppFunctionData} object.
     */
    AppFunctionData toAppFunctionData(AppFunctionSpec spec, ResponseObjectType responseObject);

    /**
     * Creates an {@link AppFunctionDataBuilder} to populate from an application function response
     * object. Uses the spec when present, otherwise the function identifier.
     *
     * @param spec app function's metadata
     * @param functionIdentifier The identifier of the function.
     */
    default AppFunctionDataBuilder getAppFunctionDataBuilder(AppFunctionSpec spec,
            String functionIdentifier) {
        // The identifier is required even when a spec is given and the identifier then goes
        // unused, so a null identifier always throws NullPointerException.
        Objects.requireNonNull(functionIdentifier);
        // A non-null spec takes precedence, and the identifier-only builder is the fallback when
        // no metadata is supplied.
        if (spec != null) {
            return new AppFunctionDataBuilder(spec);
        }
        return new AppFunctionDataBuilder(functionIdentifier);
    }

    /**
     * Returns the given data unchanged after checking the arguments for null.
     *
     * @param data The {@link AppFunctionData} being constructed via {@link AppFunctionDataBuilder}.
     * @param functionIdentifier The identifier of the function.
     * @return the same {@link AppFunctionData}.
     */
    default AppFunctionData getAppFunctionDataWithSpec(AppFunctionData data,
            String functionIdentifier) {
        // Both arguments are only null-checked. The same data instance comes back, and no spec is
        // applied here.
        Objects.requireNonNull(data);
        Objects.requireNonNull(functionIdentifier);
        return data;
    }
}
