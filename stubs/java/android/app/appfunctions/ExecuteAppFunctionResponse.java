/*
 * Stand-in for android.app.appfunctions.ExecuteAppFunctionResponse (API 36, absent from the SDK 35
 * jar). The successful result of an app function: a GenericDocument whose PROPERTY_RETURN_VALUE
 * property holds the return value.
 */
package android.app.appfunctions;

import android.app.appsearch.GenericDocument;

public final class ExecuteAppFunctionResponse {
    /** The property of the result document that holds the function's return value. */
    public static final String PROPERTY_RETURN_VALUE = "androidAppfunctionsReturnValue";

    private final GenericDocument resultDocument;

    public ExecuteAppFunctionResponse(GenericDocument resultDocument) {
        if (resultDocument == null) throw new NullPointerException();
        this.resultDocument = resultDocument;
    }

    public GenericDocument getResultDocument() {
        return resultDocument;
    }
}
