/*
 * Stand-in for android.app.appfunctions.AppFunctionException (API 36, absent from the SDK 35
 * jar). The error an app function reports: a code, an optional message and extras.
 */
package android.app.appfunctions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class AppFunctionException extends Exception implements Parcelable {
    // Codes 1000-1999 are request errors, 2000-2999 system errors, 3000-3999 app errors.
    public static final int ERROR_INVALID_ARGUMENT = 1001;
    public static final int ERROR_DISABLED = 1002;
    public static final int ERROR_FUNCTION_NOT_FOUND = 1003;
    public static final int ERROR_SYSTEM_ERROR = 2000;
    public static final int ERROR_CANCELLED = 2001;
    public static final int ERROR_APP_UNKNOWN_ERROR = 3000;

    private final int errorCode;
    private final String errorMessage;
    private final Bundle extras;

    public AppFunctionException(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, Bundle.EMPTY);
    }

    public AppFunctionException(int errorCode, String errorMessage, Bundle extras) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.extras = extras == null ? Bundle.EMPTY : extras;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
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
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeBundle(extras);
    }

    public static final Parcelable.Creator<AppFunctionException> CREATOR =
            new Parcelable.Creator<AppFunctionException>() {
                @Override
                public AppFunctionException createFromParcel(Parcel in) {
                    return new AppFunctionException(in.readInt(), in.readString(), in.readBundle());
                }

                @Override
                public AppFunctionException[] newArray(int size) {
                    return new AppFunctionException[size];
                }
            };
}
