/*
 * The platform API level the runtime reports (Build.VERSION.SDK_INT).
 */
package unnamed;

public final class ApiLevel {
    public static final Integer SDK_INT = android.os.Build.VERSION.SDK_INT;
}
