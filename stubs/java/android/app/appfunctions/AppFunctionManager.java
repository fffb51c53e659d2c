/*
 * Stand-in for android.app.appfunctions.AppFunctionManager (API 36, absent from the SDK 35 jar).
 * Runs app functions by binding the target package's AppFunctionService and handing it the
 * request, and keeps each function's enabled state (default, enabled, disabled). The states are
 * kept in the app's own preferences, since no system service holds them on SDK 35; functions left
 * at the default state count as enabled.
 */
package android.app.appfunctions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.OutcomeReceiver;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppFunctionManager {
    public static final int APP_FUNCTION_STATE_DEFAULT = 0;
    public static final int APP_FUNCTION_STATE_ENABLED = 1;
    public static final int APP_FUNCTION_STATE_DISABLED = 2;

    private static final String PREFS = "android.app.appfunctions.state";

    private final Context context;

    /** On the platform the system creates this; here callers may build it from a context. */
    public AppFunctionManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    private SharedPreferences states() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String packageName, String functionIdentifier) {
        return packageName + "/" + functionIdentifier;
    }

    /** Sets the enabled state of one of the calling app's functions. */
    public void setAppFunctionEnabled(String functionIdentifier, int newEnabledState,
            Executor executor, OutcomeReceiver<Void, Exception> callback) {
        String key = key(context.getPackageName(), functionIdentifier);
        SharedPreferences.Editor editor = states().edit();
        switch (newEnabledState) {
            case APP_FUNCTION_STATE_DEFAULT:
                editor.remove(key);
                break;
            case APP_FUNCTION_STATE_ENABLED:
            case APP_FUNCTION_STATE_DISABLED:
                editor.putInt(key, newEnabledState);
                break;
            default:
                executor.execute(() -> callback.onError(
                        new IllegalArgumentException("Unknown enabled state " + newEnabledState)));
                return;
        }
        editor.apply();
        executor.execute(() -> callback.onResult(null));
    }

    /** Whether a function of the calling app is enabled. */
    public void isAppFunctionEnabled(String functionIdentifier, Executor executor,
            OutcomeReceiver<Boolean, Exception> callback) {
        isAppFunctionEnabled(functionIdentifier, context.getPackageName(), executor, callback);
    }

    /** Whether a function of targetPackage is enabled. */
    public void isAppFunctionEnabled(String functionIdentifier, String targetPackage,
            Executor executor, OutcomeReceiver<Boolean, Exception> callback) {
        boolean enabled = isEnabled(targetPackage, functionIdentifier);
        executor.execute(() -> callback.onResult(enabled));
    }

    private boolean isEnabled(String packageName, String functionIdentifier) {
        int state = states().getInt(key(packageName, functionIdentifier),
                APP_FUNCTION_STATE_DEFAULT);
        return state != APP_FUNCTION_STATE_DISABLED;
    }

    /**
     * Runs the requested function in its package's AppFunctionService and reports the outcome on
     * executor, exactly once. A disabled function, or a package without the service, fails
     * without running anything.
     */
    public void executeAppFunction(ExecuteAppFunctionRequest request, Executor executor,
            CancellationSignal cancellationSignal,
            OutcomeReceiver<ExecuteAppFunctionResponse, AppFunctionException> callback) {
        AtomicBoolean done = new AtomicBoolean(false);
        String target = request.getTargetPackageName();
        if (!isEnabled(target, request.getFunctionIdentifier())) {
            executor.execute(() -> callback.onError(new AppFunctionException(
                    AppFunctionException.ERROR_DISABLED,
                    "The app function is disabled: " + request.getFunctionIdentifier())));
            return;
        }
        Intent intent = new Intent(AppFunctionService.SERVICE_INTERFACE).setPackage(target);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (!(binder instanceof AppFunctionService.LocalBinder)) {
                    finish(new AppFunctionException(AppFunctionException.ERROR_SYSTEM_ERROR,
                            "Unexpected binder from " + name), null);
                    return;
                }
                AppFunctionService service = ((AppFunctionService.LocalBinder) binder).getService();
                service.onExecuteFunction(request, context.getPackageName(),
                        cancellationSignal != null ? cancellationSignal : new CancellationSignal(),
                        new OutcomeReceiver<ExecuteAppFunctionResponse, AppFunctionException>() {
                            @Override
                            public void onResult(ExecuteAppFunctionResponse result) {
                                finish(null, result);
                            }

                            @Override
                            public void onError(AppFunctionException error) {
                                finish(error, null);
                            }
                        });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                finish(new AppFunctionException(AppFunctionException.ERROR_SYSTEM_ERROR,
                        "The AppFunctionService disconnected"), null);
            }

            // Reports once, then lets go of the service.
            private void finish(AppFunctionException error, ExecuteAppFunctionResponse result) {
                if (!done.compareAndSet(false, true)) return;
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        context.unbindService(this);
                    } catch (IllegalArgumentException ignored) {
                        // Already unbound.
                    }
                });
                executor.execute(() -> {
                    if (error != null) callback.onError(error);
                    else callback.onResult(result);
                });
            }
        };
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound && done.compareAndSet(false, true)) {
            executor.execute(() -> callback.onError(new AppFunctionException(
                    AppFunctionException.ERROR_SYSTEM_ERROR,
                    "Could not bind the AppFunctionService of " + target)));
        }
    }
}
