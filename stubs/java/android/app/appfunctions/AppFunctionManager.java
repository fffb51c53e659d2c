/*
 * Stand-in for android.app.appfunctions.AppFunctionManager (API 36, absent from the SDK 35 jar).
 * Keeps each app function's enabled state (default, enabled, disabled). The states are
 * kept in the app's own preferences, since no system service holds them on SDK 35; functions left
 * at the default state count as enabled.
 */
package android.app.appfunctions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.OutcomeReceiver;

import java.util.concurrent.Executor;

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
}
