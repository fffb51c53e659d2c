/*
 * Stand-in for android.app.appfunctions.AppFunctionException (API 36, absent from the SDK 35
 * jar). The error an app function reports: a code, an optional message and extras; the category is
 * worked out from the code's range, as the platform documents it.
 */
package android.app.appfunctions;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class AppFunctionException extends Exception implements Parcelable {
    // Codes 1000-1999 are request errors, 2000-2999 system errors, 3000-3999 app errors.
    public static final int ERROR_DENIED = 1000;
    public static final int ERROR_INVALID_ARGUMENT = 1001;
    public static final int ERROR_DISABLED = 1002;
    public static final int ERROR_FUNCTION_NOT_FOUND = 1003;
    public static final int ERROR_SYSTEM_ERROR = 2000;
    public static final int ERROR_CANCELLED = 2001;
    public static final int ERROR_ENTERPRISE_POLICY_DISALLOWED = 2002;
    public static final int ERROR_APP_UNKNOWN_ERROR = 3000;

    public static final int ERROR_CATEGORY_UNKNOWN = 0;
    public static final int ERROR_CATEGORY_REQUEST_ERROR = 1;
    public static final int ERROR_CATEGORY_SYSTEM = 2;
    public static final int ERROR_CATEGORY_APP = 3;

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

    public int getErrorCategory() {
        if (errorCode >= 1000 && errorCode < 2000) return ERROR_CATEGORY_REQUEST_ERROR;
        if (errorCode >= 2000 && errorCode < 3000) return ERROR_CATEGORY_SYSTEM;
        if (errorCode >= 3000 && errorCode < 4000) return ERROR_CATEGORY_APP;
        return ERROR_CATEGORY_UNKNOWN;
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
