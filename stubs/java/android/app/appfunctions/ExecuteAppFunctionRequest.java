/*
 * Stand-in for android.app.appfunctions.ExecuteAppFunctionRequest (API 36, absent from the SDK 35
 * jar). Names the target package and function identifier, and carries the parameters as a
 * GenericDocument plus extras; built with its Builder.
 */
package android.app.appfunctions;

import android.app.appsearch.GenericDocument;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ExecuteAppFunctionRequest implements Parcelable {
    private final String targetPackageName;
    private final String functionIdentifier;
    private final Bundle extras;
    private final GenericDocument parameters;

    private ExecuteAppFunctionRequest(String targetPackageName, String functionIdentifier,
            Bundle extras, GenericDocument parameters) {
        this.targetPackageName = targetPackageName;
        this.functionIdentifier = functionIdentifier;
        this.extras = extras;
        this.parameters = parameters;
    }

    public String getTargetPackageName() {
        return targetPackageName;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetPackageName);
        dest.writeString(functionIdentifier);
        dest.writeBundle(extras);
        // GenericDocument is not Parcelable in SDK 35; only in-process hand-over keeps it.
    }

    public static final Parcelable.Creator<ExecuteAppFunctionRequest> CREATOR =
            new Parcelable.Creator<ExecuteAppFunctionRequest>() {
                @Override
                public ExecuteAppFunctionRequest createFromParcel(Parcel in) {
                    String pkg = in.readString();
                    String id = in.readString();
                    Bundle extras = in.readBundle();
                    return new ExecuteAppFunctionRequest(pkg, id, extras,
                            new GenericDocument.Builder<>("", "", "").build());
                }

                @Override
                public ExecuteAppFunctionRequest[] newArray(int size) {
                    return new ExecuteAppFunctionRequest[size];
                }
            };

    public static final class Builder {
        private final String targetPackageName;
        private final String functionIdentifier;
        private Bundle extras = Bundle.EMPTY;
        // No parameters set means an empty document, as on the platform.
        private GenericDocument parameters = new GenericDocument.Builder<>("", "", "").build();

        public Builder(String targetPackageName, String functionIdentifier) {
            if (targetPackageName == null || functionIdentifier == null) {
                throw new NullPointerException();
            }
            this.targetPackageName = targetPackageName;
            this.functionIdentifier = functionIdentifier;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras == null ? Bundle.EMPTY : extras;
            return this;
        }

        public Builder setParameters(GenericDocument parameters) {
            if (parameters == null) throw new NullPointerException();
            this.parameters = parameters;
            return this;
        }

        public ExecuteAppFunctionRequest build() {
            return new ExecuteAppFunctionRequest(targetPackageName, functionIdentifier, extras,
                    parameters);
        }
    }
}
