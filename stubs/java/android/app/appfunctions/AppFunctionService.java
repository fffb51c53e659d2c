/*
 * Stand-in for android.app.appfunctions.AppFunctionService (API 36, absent from the SDK 35 jar).
 * The service an app exports (action android.app.appfunctions.AppFunctionService, guarded by
 * android.permission.BIND_APP_FUNCTION_SERVICE) to run its app functions: the system binds it and
 * hands each call to onExecuteFunction.
 */
package android.app.appfunctions;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.os.OutcomeReceiver;

public abstract class AppFunctionService extends Service {
    private final IBinder binder = new Binder();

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
}
