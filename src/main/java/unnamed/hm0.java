/*
 * The platform API level the runtime reports (Build.VERSION.SDK_INT).
 */
package unnamed;

public final class hm0 {
    public static final Integer a = android.os.Build.VERSION.SDK_INT;
}
