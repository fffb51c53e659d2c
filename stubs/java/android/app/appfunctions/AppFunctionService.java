/*
 * Stand-in for android.app.appfunctions.AppFunctionService (API 36, absent from the SDK 35 jar).
 * The service an app exports (action SERVICE_INTERFACE, guarded by BIND_APP_FUNCTION_SERVICE) to
 * run its app functions: the system binds it and hands each call to onExecuteFunction. Here the
 * binder is a local one, through which AppFunctionManager in the same process hands the call on.
 */
package android.app.appfunctions;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.os.OutcomeReceiver;

public abstract class AppFunctionService extends Service {
    public static final String SERVICE_INTERFACE = "android.app.appfunctions.AppFunctionService";
    public static final String BIND_APP_FUNCTION_SERVICE =
            "android.permission.BIND_APP_FUNCTION_SERVICE";

    private final IBinder binder = new LocalBinder();

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Runs the function the request names and reports exactly one outcome to callback. Called on
     * the main thread; long work should move off it.
     */
    public abstract void onExecuteFunction(ExecuteAppFunctionRequest request,
            String callingPackage, CancellationSignal cancellationSignal,
            OutcomeReceiver<ExecuteAppFunctionResponse, AppFunctionException> callback);

    /** The binder handed to AppFunctionManager: it reaches this service directly. */
    final class LocalBinder extends Binder {
        AppFunctionService getService() {
            return AppFunctionService.this;
        }
    }
}
