/*
 * Main-thread tasks of the UI process, chosen by kind. Kind 3 re-evaluates the keep-alive binding:
 * while a window is open or a background pass runs, the process stays bound to UiKeepAliveService
 * (it binds when it holds no binding; a held one stays); when neither is the case, it unbinds, and
 * the service's onDestroy checks again. Kind 7 hands a built model to the Taildrop clip screen.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zallabex.lxbox.MainActivity;
import com.zallabex.lxbox.vpn.UiKeepAliveService;

public final class UiTask implements Runnable {
    /** The current keep-alive binding, null when unbound; touched only on the main thread. */
    public static ServiceConnection keepAlive;

    public final int kind;
    /** Kind 7: the TaildropClipActivity and the TaildropClipModel it is to show. */
    public final Object target;
    public final Object arg;

    public UiTask(int kind) {
        this(kind, null, null);
    }

    public UiTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (kind == 7) {
            ((com.zallabex.lxbox.vpn.TaildropClipActivity) target).showModel((TaildropClipModel) arg);
            return;
        }
        Context context = AppContexts.get();
        if (context == null) {
            return;
        }
        boolean needed = MainActivity.windowCount > 0 || BackgroundPassRegistry.running;
        ServiceConnection current = keepAlive;
        if (needed && current == null) {
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            boolean bound = context.bindService(new Intent(context, UiKeepAliveService.class), connection,
                    Context.BIND_AUTO_CREATE);
            keepAlive = bound ? connection : null;
            Log.d("UiKeepAlive", "keep-alive bound=" + bound);
        } else if (!needed && current != null) {
            keepAlive = null;
            try {
                context.unbindService(current);
            } catch (Throwable ignored) {
            }
            Log.d("UiKeepAlive", "keep-alive released");
        }
    }
}
