/*
 * Collects static helpers used around the app: argument checks, camera rotation maths, mirroring
 * of bitmaps for EXIF orientation, permission and app-op checks, reflection-based trace queries,
 * text output of key-value maps, coroutine helpers for channels and job groups, and storage of the
 * last core stop in last_core_stop.json. Subclasses supply chunk encoding, chunk writing and
 * typeface setup. The companion holds state shared across the process. isTraceEnabled fills
 * traceTag and isTagEnabledMethod on its first call below API 29. readLastCoreStop and
 * writeLastCoreStop both take lastCoreStopLock, so a read never overlaps a write.
 */
package unnamed

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Typeface
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.os.BaseBundle
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.util.Log
import com.zallabex.lxbox.vpn.BoxVpnService
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Objects
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.nanoseconds
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

abstract class PlatformUtils {

    /**
     * Posts a callback for this instance to the main thread.
     */
    fun postToMain() {
        // Handler.post always queues the runnable built from this instance, so it runs on a later
        // turn of the main looper even when called from the main thread.
        Handler(Looper.getMainLooper()).post(SetDefaultTypeface(this))
    }

    @Throws(java.nio.charset.CharacterCodingException::class)
    abstract fun encodeChunk(screenshot: Int, canvas: ByteArray?, info: Int): String

    abstract fun writeChunk(codeUnit: String, text: ByteArray?, startIndex: Int, charCount: Int): Int

    abstract fun setTypeface(activity: Typeface)

    companion object {
        // Holds Trace.TRACE_TAG_APP, read through reflection on the first isTraceEnabled call
        // below API 29 and passed to isTagEnabled on every later call.
        @JvmField
        var traceTag: Long = 0L

        // Cached Trace.isTagEnabled(long); while it is null, isTraceEnabled takes it as a first
        // call and resolves both it and traceTag.
        @JvmField
        var isTagEnabledMethod: Method? = null

        @JvmField
        var secondaryTraceMethod: Method? = null

        @JvmField
        var tertiaryTraceMethod: Method? = null

        @JvmField
        var quaternaryTraceMethod: Method? = null

        @JvmField
        val emptyContinuations: Array<Continuation> = emptyArray()

        // Guards reads and writes of last_core_stop.json.
        @JvmField
        val lastCoreStopLock = Any()

        // Two and five minutes, in nanoseconds.
        @JvmField
        val durations = arrayOf(120000000000L.nanoseconds, 300000000000L.nanoseconds)

        private const val maxTextLength: Int = 127

        @JvmStatic
        fun truncate(input: String): String {
            // A 200-character input returns its first 127 characters; inputs of 127 characters or
            // fewer come back as the same instance.
            return if (input.length <= maxTextLength) input else input.substring(0, maxTextLength)
        }

        @JvmStatic
        fun trySendBlocking(channel: SendChannel<Any?>, element: Any?): Any? {
            // Tries to send at once; only when the channel is full does kotlinx's trySendBlocking
            // block the thread until the element is sent or the channel closes.
            return channel.trySendBlocking(element)
        }

        @JvmStatic
        fun newJob(): CompletableJob {
            return Job(null)
        }

        @JvmStatic
        fun addSuppressed(exception: Throwable, other: Throwable) {
            // Adding a throwable to itself is skipped because Throwable.addSuppressed rejects
            // self-suppression with IllegalArgumentException.
            if (exception !== other) {
                val version = ApiLevel.SDK_INT
                // When ApiLevel.SDK_INT is null or at least 19, the platform addSuppressed is called
                // directly; below 19 with AddSuppressed.method null, nothing is recorded.
                if (version != null && version < 19) {
                    // Older runtimes: call addSuppressed through reflection when available.
                    val method = AddSuppressed.method
                    if (method != null) {
                        method.invoke(exception, other)
                        return
                    }
                } else {
                    (exception as java.lang.Throwable).addSuppressed(other)
                }
            }
        }

        /**
         * Appends [map] under [title], one "key value" line per entry, sorted.
         */
        @JvmStatic
        fun appendMap(builder: StringBuilder, title: String, map: Map<*, *>) {
            // An empty map writes only the single line "title: (None)", with no separate header
            // line.
            if (map.isEmpty()) {
                builder.append("$title: (None)\n")
                return
            }
            builder.append("$title\n")
            val entries = ArrayList<Pair<String, String>>(map.size)
            for ((key, value) in map) {
                // Camera2 key types print their name rather than their toString form; any other
                // key, null included, uses toString.
                val name = when (key) {
                    is CameraCharacteristics.Key<*> -> key.name
                    is CaptureRequest.Key<*> -> key.name
                    is CaptureResult.Key<*> -> key.name
                    else -> key.toString()
                }
                val text: String
                // Object arrays print as [a, b, c], each element formatted by appendElement with
                // transform; primitive arrays are not Array<*>, so they and null values go through
                // toString.
                if (value is Array<*>) {
                    val transform = ListCallback(11)
                    val arrayText = StringBuilder()
                    arrayText.append("[")
                    var count = 0
                    for (element in value) {
                        // count is raised before the test, so ", " goes before every element
                        // except the first.
                        if (++count > 1) {
                            arrayText.append(", ")
                        }
                        NotificationStrings.appendElement(arrayText, element, transform)
                    }
                    arrayText.append("]")
                    text = arrayText.toString()
                } else {
                    text = value.toString()
                }
                entries.add(Pair(name, text))
            }
            // Sorting is by key name on the collected pairs, after every entry has been converted
            // to text; names are padded to 50 columns.
            for (entry in entries.sortedWith(compareBy { it.first })) {
                builder.append("  " + entry.first.padEnd(50) + " " + entry.second + "\n")
            }
        }

        /**
         * Applies the mirroring part of an EXIF orientation to [bitmap].
         */
        @JvmStatic
        fun flipForExifOrientation(bitmap: Bitmap?, orientation: Int): Bitmap? {
            if (bitmap == null) {
                return bitmap
            }
            // Orientations 1, 3, 6 and 8 involve no mirroring and return the input unchanged; the
            // rotation that 5 to 8 also carry is not applied here.
            when (orientation) {
                1, 3, 6, 8 -> return bitmap
                2, 4, 5, 7 -> {
                    val width = bitmap.width
                    val height = bitmap.height
                    val matrix = Matrix()
                    // Orientations 2 and 7 flip horizontally and 4 and 5 flip vertically, each
                    // about the bitmap centre; a 100x60 bitmap mirrors about (50, 30).
                    if (orientation == 2 || orientation == 7) {
                        matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2.0f)
                    } else {
                        matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2.0f)
                    }
                    // Filtering is on, and Bitmap.createBitmap may hand back the source itself,
                    // which is why recycling below is guarded.
                    val result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                    if (result !== bitmap) {
                        // The input is recycled once a separate copy exists, so callers must use
                        // only the returned bitmap afterwards.
                        bitmap.recycle()
                    }
                    return result
                }
                else -> {
                    // Values outside 1..8, such as 0 or 9, are logged and the input is returned as
                    // is.
                    Log.e("ImageUtils", "Unknown EXIF orientation: $orientation")
                    return bitmap
                }
            }
        }

        @JvmStatic
        suspend fun awaitAll(collection: Collection<Deferred<*>>): Any? {
            if (collection.isEmpty()) {
                // An empty collection returns the empty list without suspending.
                return EmptyList.INSTANCE
            }
            // kotlinx's awaitAll waits for every deferred and fails as soon as one fails.
            return collection.awaitAll()
        }

        @JvmStatic
        fun checkNonNegative(name: String, value: Long) {
            // Zero passes; checkNonNegative("timeout", -5) throws "timeout (-5) must be >= 0".
            if (value < 0L) {
                throw IllegalArgumentException("$name ($value) must be >= 0")
            }
        }

        @JvmStatic
        fun checkNotNullFromProvides(value: Any?) {
            if (value != null) {
                return
            }
            Checks.failNull("Cannot return null from a non-@Nullable @Provides method")
        }

        @JvmStatic
        fun checkParallelism(parallelism: Int) {
            // 1 is the smallest level accepted; 0 and negative values go to Fail.illegalArgument with a message
            // from Formats.concatInt.
            if (parallelism >= 1) {
                return
            }
            Fail.illegalArgument(Formats.concatInt(parallelism, "Expected positive parallelism level, but got "))
        }

        @JvmStatic
        fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
            // Bounds are tested before order. fromIndex 5, toIndex 3, size 10 passes here and
            // reaches the order check, while toIndex 11 throws here. Equal indexes, an empty
            // range, pass both checks.
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex <= toIndex) {
                return
            }
            Fail.illegalArgument(Formats.concat("fromIndex: ", fromIndex, " > toIndex: ", toIndex))
        }

        /**
         * Returns 0 when [permission] and its app op are granted, -1 when the permission
         * is denied and -2 when the app op is denied.
         */
        @JvmStatic
        fun checkSelfPermission(context: Context, permission: String): Int {
            val pid = android.os.Process.myPid()
            val uid = android.os.Process.myUid()
            val contextPackageName: String? = context.packageName
            // The manifest permission is checked first, and a denial returns -1 before any app op
            // is looked up.
            if (context.checkPermission(permission, pid, uid) == -1) {
                return -1
            }
            // A permission with no matching app op counts as granted once the permission check has
            // passed.
            val op = AppOpsManager.permissionToOp(permission) ?: return 0
            // Without a context package name, the first package registered for the uid is used; a
            // uid with no packages returns -1.
            val packageName: String = contextPackageName ?: run {
                val packagesForUid = context.packageManager.getPackagesForUid(uid)
                if (packagesForUid == null || packagesForUid.isEmpty()) {
                    return -1
                }
                packagesForUid[0]
            }
            val myUid = android.os.Process.myUid()
            val myPackageName = context.packageName
            val mode: Int
            // uid comes from myUid above, so only the package name comparison can lead to the else
            // branch.
            if (myUid == uid && Objects.equals(myPackageName, packageName)) {
                // On API 29+ the calling uid is checked first, and this app's uid with
                // its op package name is checked only when that gives 0 (MODE_ALLOWED); a missing
                // AppOpsManager counts as 1 (MODE_IGNORED).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val appOps = context.getSystemService(AppOpsManager::class.java)
                    val callingUid = Binder.getCallingUid()
                    var result = if (appOps == null) 1 else appOps.checkOpNoThrow(op, callingUid, packageName)
                    if (result == 0) {
                        val opPackageName = context.opPackageName
                        result = if (appOps != null) appOps.checkOpNoThrow(op, uid, opPackageName) else 1
                    }
                    mode = result
                } else {
                    // Below API 29 the op is noted as a proxy op for packageName; the !! throws if
                    // the AppOpsManager service is unavailable.
                    mode = context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
                }
            } else {
                mode = context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
            }
            // Any mode other than 0, whether ignored, errored or default, maps to -2.
            if (mode != 0) {
                return -2
            }
            return 0
        }

        /**
         * Emits every element received from [channel] to [collector]; when [consume] is set,
         * the channel is cancelled afterwards.
         */
        @JvmStatic
        suspend fun emitAllFromChannel(collector: FlowCollector<Any?>, channel: ReceiveChannel<Any?>, consume: Boolean) {
            val receiver: ReceiveChannel<Any?> = channel
            var failure: Throwable? = null
            try {
                // Elements come from the channel's iterator and go to the collector one at a
                // time, in the order they arrive, until the channel is closed.
                val iterator = channel.iterator()
                while (iterator.hasNext()) {
                    collector.emit(iterator.next())
                }
            } catch (e: Throwable) {
                // The failure is kept so the finally block can pass it on as the cause of the
                // cancellation.
                failure = e
                throw e
            } finally {
                // With consume set, the channel is cancelled on every exit. Normal completion
                // passes null, a CancellationException is passed as it is, and any other error is
                // wrapped through initCause.
                if (consume) {
                    var cancellation: CancellationException? = null
                    if (failure != null) {
                        cancellation = failure as? CancellationException
                        if (cancellation == null) {
                            cancellation = CancellationException("Channel was consumed, consumer had failed")
                            cancellation.initCause(failure)
                        }
                    }
                    receiver.cancel(cancellation)
                }
            }
        }

        @JvmStatic
        fun getRelativeImageRotation(
            destRotationDegrees: Int,
            sourceRotationDegrees: Int,
            isOppositeFacing: Boolean,
        ): Int {
            // Opposite facing subtracts: source 90 and dest 270 give (90 - 270 + 360) % 360 = 180.
            // Same facing adds: 90 + 270 = 360, which becomes 0. Inputs in 0..359 keep the result
            // in 0..359.
            val result = if (isOppositeFacing) {
                (sourceRotationDegrees - destRotationDegrees + 360) % 360
            } else {
                (sourceRotationDegrees + destRotationDegrees) % 360
            }
            // The log text is built only when verbose logging is on for the tag, so no string work
            // is done otherwise.
            if (AppLog.isLoggable(2, AppLog.truncateTag("CameraOrientationUtil"))) {
                Log.v(
                    "CameraOrientationUtil",
                    "getRelativeImageRotation: destRotationDegrees=" + destRotationDegrees +
                        ", sourceRotationDegrees=" + sourceRotationDegrees +
                        ", isOppositeFacing=" + isOppositeFacing + ", result=" + result
                )
            }
            return result
        }

        @JvmStatic
        fun logReflectionError(methodName: String, e: Exception) {
            // An InvocationTargetException wraps what the invoked method threw. A RuntimeException
            // cause is rethrown unwrapped and any other cause goes to Fail.rethrow, so only other
            // reflection failures reach the verbose log.
            if (e is InvocationTargetException) {
                val cause = e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                Fail.rethrow(cause)
                return
            }
            Log.v(
                "Trace", "Unable to call " + methodName + " via reflection",
                e
            )
        }

        /**
         * Whether trace is enabled on the device.
         */
        @JvmStatic
        val isTraceEnabled: Boolean
            get() {
                // API 29+ answers through Trace.isEnabled() and never touches the reflection cache.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return Trace.isEnabled()
                }
                try {
                    // Field and method are looked up together on the first call and then kept in
                    // the companion for reuse.
                    if (isTagEnabledMethod == null) {
                        traceTag = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                        isTagEnabledMethod = Trace::class.java
                            .getMethod("isTagEnabled", java.lang.Long.TYPE)
                    }
                    val method = isTagEnabledMethod
                        ?: throw IllegalArgumentException("Required value was null.")
                    // isTagEnabled is static, so the receiver is null, and traceTag is boxed as
                    // the long argument.
                    val result = method.invoke(null, traceTag)
                    return result as Boolean
                } catch (e: Exception) {
                    // Reflection failures report tracing as off; a RuntimeException thrown inside
                    // isTagEnabled is rethrown by logReflectionError and never reaches this
                    // return.
                    logReflectionError("isTagEnabled", e)
                    return false
                }
            }

        @JvmStatic
        fun isContentSizingEnabled(context: Context): Boolean {
            val applicationContext = context.applicationContext
            var metaData: BaseBundle?
            try {
                // The flag is read from the application's manifest meta-data through the
                // application context's own package name.
                metaData = applicationContext.packageManager
                    .getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
                    .metaData
            } catch (e1: PackageManager.NameNotFoundException) {
                Log.e("ContentSizingFlag", "Could not get metadata", e1)
                metaData = null
            }
            // A missing package, a missing meta-data bundle or an absent key all give false.
            return if (metaData == null) false else metaData.getBoolean(
                "io.flutter.embedding.android.EnableContentSizing", false)
        }

        @JvmStatic
        fun isCacheInitError(e: Throwable): Boolean {
            // A null message gives false. Both substrings must appear, case-sensitively, so
            // "failed to initialize cache-file: timeout" matches.
            val msg = e.message ?: return false
            return msg.contains("initialize cache-file") && msg.contains("timeout")
        }

        @JvmStatic
        suspend fun joinAll(jobs: Collection<Job>) {
            // join() is called on each job in iteration order, one after another; an empty
            // collection returns at once.
            for (job in jobs) {
                job.join()
            }
        }

        @JvmStatic
        fun onCacheDbLockFailure(stage: String, e: Throwable) {
            Log.w(
                "LxBox/CacheDb",
                "[" + stage + "] start failed on cache.db lock (" + e.message + ") \u2192 delete cache.db, retry once"
            )
            val service = BoxVpnService.instance
            // This method only logs and deletes the cache database; no retry happens here.
            CacheDb.clear()
        }

        /**
         * Reads the last recorded core stop, or null when none is stored or it cannot be read.
         */
        @JvmStatic
        fun readLastCoreStop(context: Context): Map<String, Any>? {
            // runCatching turns any I/O or JSON error into null, just like a missing file.
            return runCatching {
                val file = File(context.applicationContext.filesDir, "last_core_stop.json")
                if (file.exists()) {
                    // Only the read is under lastCoreStopLock; parsing runs after the lock is
                    // released.
                    val text = synchronized(lastCoreStopLock) {
                        file.readText()
                    }
                    val json = JSONObject(text)
                    val message = json.optString("message")
                    // An empty or absent message gives null. Otherwise "core" defaults to "" and
                    // "at" to 0 when missing, following optString and optLong.
                    if (message.length != 0) {
                        mapOf(
                            "message" to message,
                            "core" to json.optString("core"),
                            "at" to json.optLong("at"),
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
            }.getOrNull()
        }

        @JvmStatic
        fun writeLastCoreStop(service: BoxVpnService, message: String, core: String?) {
            try {
                // A null core is stored as an empty string; "at" is wall-clock time in
                // milliseconds.
                val text = JSONObject().put("message", message).put("core", core ?: "")
                    .put("at", System.currentTimeMillis()).toString()
                // The lock is held across both files, so readLastCoreStop cannot read between the
                // temp write and the rename.
                synchronized(lastCoreStopLock) {
                    val file = File(service.applicationContext.filesDir, "last_core_stop.json")
                    val tmpFile = File(file.parentFile, "last_core_stop.json.tmp")
                    // Write to a temp file and move it into place; fall back to a direct write.
                    tmpFile.writeText(text)
                    if (!tmpFile.renameTo(file)) {
                        file.writeText(text)
                        tmpFile.delete()
                    }
                }
            } catch (e: Throwable) {
                // Recording the stop reason is best effort.
            }
        }

        @JvmStatic
        fun setUpLiveDataApi(messenger: BinaryLink, registrar: LiveDataRef?) {
            // The codec comes from the registrar when one is given, otherwise a new
            // StandardPayloadCodec(0).
            val codec: PayloadCodec = if (registrar != null) registrar.registrar.getCodec() else StandardPayloadCodec(0)
            // One channel is built per name. setMessageHandler receives LiveDataMessageHandler(registrar, n) with n
            // set to 0, 1 and 2 for observe, removeObservers and getValue, or null for all three
            // without a registrar.
            val observeChannel = ProcessorNodeHandler(messenger, "dev.flutter.pigeon.camera_android_camerax.LiveData.observe", codec, null)
            if (registrar != null) {
                observeChannel.setMessageHandler(LiveDataMessageHandler(registrar, 0))
            } else {
                observeChannel.setMessageHandler(null)
            }
            val removeObserversChannel = ProcessorNodeHandler(messenger, "dev.flutter.pigeon.camera_android_camerax.LiveData.removeObservers", codec, null)
            if (registrar != null) {
                removeObserversChannel.setMessageHandler(LiveDataMessageHandler(registrar, 1))
            } else {
                removeObserversChannel.setMessageHandler(null)
            }
            val getValueChannel = ProcessorNodeHandler(messenger, "dev.flutter.pigeon.camera_android_camerax.LiveData.getValue", codec, null)
            if (registrar != null) {
                getValueChannel.setMessageHandler(LiveDataMessageHandler(registrar, 2))
                return
            }
            getValueChannel.setMessageHandler(null)
        }

        @JvmStatic
        fun surfaceRotationToDegrees(rotation: Int): Int {
            // Each step is a quarter turn: 1 maps to 90 and 3 to 270. Any other value goes to
            // Fail.illegalArgument, and 0 is returned if that call comes back.
            return when (rotation) {
                0 -> 0
                1 -> 90
                2 -> 180
                3 -> 270
                else -> {
                    Fail.illegalArgument(Formats.concatInt(rotation, "Unsupported surface rotation: "))
                    0
                }
            }
        }
    }
}
