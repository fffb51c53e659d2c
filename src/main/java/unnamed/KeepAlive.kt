/*
 * Keeps the UI process, whose Dart side answers assistant calls, alive while such calls run:
 * while activeCalls is above zero the :bg process holds a binding to UiKeepAliveService, and once
 * no call is left the binding is dropped. Callers change activeCalls and then call release (at
 * once) or scheduleRelease (after a delay, so that back-to-back calls keep the binding).
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.zallabex.lxbox.vpn.UiKeepAliveService
import java.util.concurrent.atomic.AtomicInteger

object KeepAlive {
    /** Assistant calls in flight. */
    val activeCalls = AtomicInteger(0)

    /** The binding held while calls run; null when none is held. */
    private var connection: ServiceConnection? = null

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Binds while calls are running and unbinds when none is left. */
    @Synchronized
    fun release(context: Context) {
        val app = context.applicationContext ?: context
        if (activeCalls.get() > 0) {
            if (connection != null) return
            val conn = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
                override fun onServiceDisconnected(name: ComponentName?) {}
            }
            val bound = runCatching {
                app.bindService(Intent(app, UiKeepAliveService::class.java), conn, Context.BIND_AUTO_CREATE)
            }.getOrDefault(false)
            if (bound) connection = conn else Log.w("KeepAlive", "bind UiKeepAliveService failed")
        } else {
            unbind(app)
        }
    }

    /** Runs release after [delayMs]; with [force] the binding is dropped even if calls remain. */
    fun scheduleRelease(context: Context, delayMs: Long, force: Boolean) {
        val app = context.applicationContext ?: context
        handler.postDelayed({ if (force) unbind(app) else release(app) }, delayMs)
    }

    @Synchronized
    private fun unbind(app: Context) {
        val conn = connection ?: return
        connection = null
        runCatching { app.unbindService(conn) }
    }
}
