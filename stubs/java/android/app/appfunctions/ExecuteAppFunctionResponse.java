/*
 * Stand-in for android.app.appfunctions.ExecuteAppFunctionResponse (API 36, absent from the SDK 35
 * jar). The successful result of an app function: a GenericDocument whose PROPERTY_RETURN_VALUE
 * property holds the return value, plus extras.
 */
package android.app.appfunctions;

import android.app.appsearch.GenericDocument;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ExecuteAppFunctionResponse implements Parcelable {
    /** The property of the result document that holds the function's return value. */
    public static final String PROPERTY_RETURN_VALUE = "androidAppfunctionsReturnValue";

    private final GenericDocument resultDocument;
    private final Bundle extras;

    public ExecuteAppFunctionResponse(GenericDocument resultDocument) {
        this(resultDocument, Bundle.EMPTY);
    }

    public ExecuteAppFunctionResponse(GenericDocument resultDocument, Bundle extras) {
        if (resultDocument == null || extras == null) throw new NullPointerException();
        this.resultDocument = resultDocument;
        this.extras = extras;
    }

    public GenericDocument getResultDocument() {
        return resultDocument;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // GenericDocument is not Parcelable in SDK 35; only in-process hand-over keeps it.
        dest.writeBundle(extras);
    }

    public static final Parcelable.Creator<ExecuteAppFunctionResponse> CREATOR =
            new Parcelable.Creator<ExecuteAppFunctionResponse>() {
                @Override
                public ExecuteAppFunctionResponse createFromParcel(Parcel in) {
                    Bundle extras = in.readBundle();
                    return new ExecuteAppFunctionResponse(
                            new GenericDocument.Builder<>("", "", "").build(),
                            extras == null ? Bundle.EMPTY : extras);
                }

                @Override
                public ExecuteAppFunctionResponse[] newArray(int size) {
                    return new ExecuteAppFunctionResponse[size];
                }
            };
}
