/*
 * Forwards assistant HTTP-style calls over LibboxCallBridge to the running LxBox app. When nobody
 * answers, or the app replies 503 "not_ready", it launches MainActivity once and keeps retrying
 * until the app can serve the call. launchAndCall runs that retry loop around sendAssistantCall,
 * which turns each bridge outcome into a CallResult, a null for "no listener" or an
 * ConnectionException. If the app is still not ready 10 s after launch, showNotification posts
 * a tappable notification before the call fails. KeepAlive.activeCalls counts the calls in
 * flight.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationCompat
import com.zallabex.lxbox.MainActivity
import com.zallabex.lxbox.R
import kotlinx.coroutines.delay

/**
 * Bridge from the App Functions executor into the running LxBox instance and
 * back.
 */
internal object AssistantBridge {
    /**
     * Both timing values are only passed on to LibboxCallBridge.call.
     */
    private const val NOTIFY_TIMEOUT_MS = 30_000L
    private const val LAUNCH_POLL_MS = 2_000L

    private const val NOTIFICATION_CHANNEL_ID = "lxbox_assistant"
    /**
     * Also used as the PendingIntent request code.
     */
    private const val NOTIFICATION_ID = 7501

    /** Posts a notification that opens LxBox, if notifications are enabled. */
    fun showNotification(context: Context) {
        // Any failure here is only logged, so a notification problem never replaces the error the
        // caller is about to get.
        runCatching {
            val notifier = NotificationHelper(context)
            // This return leaves showNotification entirely, so nothing is posted while the user
            // has notifications turned off.
            if (!notifier.manager.areNotificationsEnabled()) return
            // Notification channels exist only from Android 8.0 (API 26). Creating a channel with
            // an existing id does not duplicate it, so this can run on every call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = ResourceUtils.getString(context, R.string.assistant_channel_name)
                val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT,
                )
                context.getSystemService(Context.NOTIFICATION_SERVICE)
                    .let { it as NotificationManager }
                    .createNotificationChannel(channel)
            }
            val launch = Intent(context, MainActivity::class.java)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // FLAG_UPDATE_CURRENT reuses the same PendingIntent on repeat calls, and
            // FLAG_IMMUTABLE is required on Android 12 and later.
            val pending = PendingIntent.getActivity(
                context,
                NOTIFICATION_ID,
                launch,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(ResourceUtils.getString(context, R.string.assistant_open_app_title))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build()
            notifier.manager.notify(NOTIFICATION_ID, notification)
        }.onFailure {
            Log.w("AssistantBridge", "notify failed: ${it.javaClass.simpleName}")
        }
    }

    /**
     * Sends the request to LxBox. While the app does not answer or reports
     * that it is not ready, launches it once and keeps retrying for up to
     * 10 s after the launch.
     */
    suspend fun launchAndCall(
        context: Context,
        method: String,
        path: String,
        body: String?,
    ): ApiResult {
        val app = context.applicationContext
        // The counter goes up before the first request and comes down in finally. Every return or
        // throw, including cancellation, therefore leaves it balanced, and ServiceRefs.release
        // runs after each change.
        KeepAlive.activeCalls.incrementAndGet()
        KeepAlive.release(app)
        try {
            // -1 means the app has not been launched yet during this call.
            var launchedAt = -1L
            while (true) {
                // Exceptions from sendAssistantCall, such as a reply timeout, are not retried and
                // leave the loop at once.
                val response = sendAssistantCall(method, path, body)
                // A 503 "not_ready" reply means the app is running but cannot serve the call yet.
                if (response != null &&
                    (response.status != 503 || !response.body.contains("not_ready"))
                ) {
                    return response
                }
                // Trace: the first unanswered attempt gives LAUNCH, and later ones WAIT 200 ms and
                // retry. Once elapsed reaches 10_000 ms after the launch, the step is GIVE_UP.
                // Elapsed time is checked only between attempts, so a slow last attempt can
                // stretch the total past 10 s.
                val elapsed = if (launchedAt >= 0L) SystemClock.elapsedRealtime() - launchedAt else 0L
                val step = if (launchedAt >= 0L) {
                    if (elapsed < 10_000L) LaunchStep.WAIT else LaunchStep.GIVE_UP
                } else {
                    LaunchStep.LAUNCH
                }
                when (step) {
                    LaunchStep.LAUNCH -> {
                        // This is set before startActivity, so a failed launch still counts toward
                        // the 10 s limit and is never tried again.
                        launchedAt = SystemClock.elapsedRealtime()
                        runCatching {
                            val intent = Intent(app, MainActivity::class.java)
                                .setAction(Intent.ACTION_MAIN)
                                .addCategory(Intent.CATEGORY_LAUNCHER)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            app.startActivity(intent)
                        }.onFailure {
                            Log.w("AssistantBridge", "startActivity failed: ${it.javaClass.simpleName}")
                        }
                    }
                    LaunchStep.WAIT -> delay(200L)
                    LaunchStep.GIVE_UP -> {
                        Log.d("AssistantBridge", "Dart side not ready after ${elapsed}ms, giving up")
                        // Before failing, this gives the user a one-tap way to open the app.
                        showNotification(app)
                        throw ConnectionException(
                            "app_not_open",
                            "L\u00d7Box is not open. Open the app and repeat.",
                        )
                    }
                }
            }
        } finally {
            KeepAlive.activeCalls.decrementAndGet()
            KeepAlive.release(app)
        }
    }

    /** Returns null when nobody in the app answers the call. */
    @Throws(ConnectionException::class)
    suspend fun sendAssistantCall(
        method: String,
        path: String,
        body: String?,
    ): ApiResult? {
        val outcome = LibboxCallBridge.call(
            "assistantCall",
            mapOf("method" to method, "path" to path, "body" to body),
            NOTIFY_TIMEOUT_MS,
            LAUNCH_POLL_MS,
        )
        // Only NotListening and ChannelNotImplemented yield null, which launchAndCall treats as a
        // reason to launch the app and retry.
        return when (outcome) {
            NotListening -> null
            ReplyTimeout -> throw ConnectionException(
                "core_error",
                "L\u00d7Box did not answer in time. Repeat the request.",
            )
            is BridgeReply -> when (val result = outcome.result) {
                is OkReply -> {
                    // The reply must be a map with a numeric "status". A missing or non-string
                    // "body" becomes "", so {"status": 200} gives CallResult(200, "").
                    val reply = result.value as? Map<*, *>
                    val status = reply?.get("status") as? Number
                    val response = if (reply != null && status != null) {
                        ApiResult(status.toInt(), reply["body"] as? String ?: "")
                    } else {
                        null
                    }
                    response ?: throw ConnectionException(
                        "core_error",
                        "L\u00d7Box returned an unexpected answer.",
                    )
                }
                is ErrorReply -> {
                    Log.w("AssistantBridge", "assistantCall error: ${result.message}")
                    throw ConnectionException(
                        "core_error",
                        "L\u00d7Box returned an unexpected answer.",
                    )
                }
                EmptyReply -> null
            }
        }
    }
}
