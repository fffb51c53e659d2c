/*
 * Stand-in for android.app.appfunctions.AppFunctionException (API 36, absent from the SDK 35
 * jar). The error an app function reports: a code and an optional message. The extras passed in
 * are not kept, as nothing reads them.
 */
package android.app.appfunctions;

import android.os.Bundle;

public final class AppFunctionException extends Exception {
    // Codes 1000-1999 are request errors, 2000-2999 system errors, 3000-3999 app errors.
    public static final int ERROR_INVALID_ARGUMENT = 1001;
    public static final int ERROR_DISABLED = 1002;
    public static final int ERROR_FUNCTION_NOT_FOUND = 1003;
    public static final int ERROR_SYSTEM_ERROR = 2000;
    public static final int ERROR_CANCELLED = 2001;
    public static final int ERROR_APP_UNKNOWN_ERROR = 3000;

    private final int errorCode;

    public AppFunctionException(int errorCode, String errorMessage, Bundle extras) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
