/*
 * Stand-in for android.app.appfunctions.ExecuteAppFunctionRequest (API 36, absent from the SDK 35
 * jar). Names the function identifier, and carries the parameters as a GenericDocument plus
 * extras; built with its Builder, which takes the target package too.
 */
package android.app.appfunctions;

import android.app.appsearch.GenericDocument;
import android.os.Bundle;

public final class ExecuteAppFunctionRequest {
    private final String functionIdentifier;
    private final Bundle extras;
    private final GenericDocument parameters;

    private ExecuteAppFunctionRequest(String functionIdentifier, Bundle extras,
            GenericDocument parameters) {
        this.functionIdentifier = functionIdentifier;
        this.extras = extras;
        this.parameters = parameters;
    }

    public String getFunctionIdentifier() {
        return functionIdentifier;
    }

    public Bundle getExtras() {
        return extras;
    }

    public GenericDocument getParameters() {
        return parameters;
    }

    public static final class Builder {
        private final String functionIdentifier;
        private Bundle extras = Bundle.EMPTY;
        // No parameters set means an empty document, as on the platform.
        private GenericDocument parameters = new GenericDocument.Builder<>("", "", "").build();

        public Builder(String targetPackageName, String functionIdentifier) {
            if (targetPackageName == null || functionIdentifier == null) {
                throw new NullPointerException();
            }
            this.functionIdentifier = functionIdentifier;
        }

        public Builder setParameters(GenericDocument parameters) {
            if (parameters == null) throw new NullPointerException();
            this.parameters = parameters;
            return this;
        }

        public ExecuteAppFunctionRequest build() {
            return new ExecuteAppFunctionRequest(functionIdentifier, extras, parameters);
        }
    }
}
