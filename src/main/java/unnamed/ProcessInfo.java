/*
 * The current process's name and type, each computed once on first use: the name from
 * FeatureSupplier(5) (current()), the type from FeatureSupplier(6), which reads the name's suffix.
 */
package unnamed;

import android.app.Application;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.zallabex.lxbox.vpn.BoxApplication;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

public final class ProcessInfo {
    /** The process name, as current() gives it; null when it cannot be found. */
    public static final LazyValue processName = new LazyValue(new FeatureSupplier(5));
    /** The ProcessType of this process. */
    public static final LazyValue processType = new LazyValue(new FeatureSupplier(6));

    /**
     * The name of this process: the platform's own answer on API 28 and later, else the running
     * process entry for this pid, else /proc/self/cmdline; null when none of them gives one.
     */
    public static String current() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        try {
            Context context = BoxApplication.instance;
            if (context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                int pid = android.os.Process.myPid();
                if (am != null && am.getRunningAppProcesses() != null) {
                    for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                        if (info.pid == pid) {
                            return info.processName;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int end = 0;
            while (end < n && buf[end] != 0) {
                end++;
            }
            if (end > 0) {
                return new String(buf, 0, end, StandardCharsets.UTF_8);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
