/*
 * Adapts one object to many callback roles. The integer `kind` picks the behaviour, and `target`
 * holds whatever that behaviour works on. The roles are Flutter method-channel handlers (cursor,
 * platform views, text processing, Scribe, content sensitivity, spell check), recorder and task
 * completion callbacks, flow collection helpers, renderer surface hooks, and camera
 * stream-configuration queries. It also forwards network-quality and STUN test events from libbox
 * to event emitters and result sinks. Every method casts `target` to the type its kind expects, so
 * a handler must only be called through the interface that matches the constructor that built it.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Build
import android.os.StatFs
import android.util.Log
import android.util.Size
import android.view.PointerIcon

import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk

import io.flutter.embedding.engine.FlutterJNI
import io.nekohasekai.libbox.ConnectionTestStage
import io.nekohasekai.libbox.NetworkQualityProgress
import io.nekohasekai.libbox.NetworkQualityResult
import io.nekohasekai.libbox.NetworkQualityTestHandler
import io.nekohasekai.libbox.STUNTestProgress
import io.nekohasekai.libbox.STUNTestStagesHandler
import io.nekohasekai.libbox.STUNTestStagesResult
import io.nekohasekai.libbox.StringIterator

import java.io.File
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.util.Collections
import java.util.Locale
import java.util.Objects

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * `target` is untyped and `kind` chooses among branches. Each secondary constructor fixes both
 * together, and a mismatched pair fails with ClassCastException on first use. Kinds with no
 * explicit branch in a method fall into that method's `else` branch: the spell-check handler in
 * onMethodCall, RunnableTask in onSuccess, and DataFlow delegation in convert.
 */
open class DispatchHandler(
    @JvmField var target: Any?,
    @JvmField val kind: Int,
) : CallHandler,
    NetworkQualityTestHandler,
    StringIterator,
    DataHolder,
    ResultCallback,
    DataFlow,
    STUNTestStagesHandler,
    RendererSurface,
    StreamConfigSource,
    OutputStorage,
    CreationControl {
    /**
     * Kind 2 is the only kind given extra setup here. Kinds passed through this constructor keep a
     * null target.
     */
    constructor(kind: Int) : this(null, kind) {
        when (kind) {
            2 -> {
                // Looks up the ExtraCroppingQuirk in the device quirk registry. The cast is
                // nullable, so the target stays null when the quirk is not present on this device.
                target =
                    DeviceQuirkRegistry
                        .all()
                        .get(ExtraCroppingQuirk::class.java) as ExtraCroppingQuirk?
            }
        }
    }

    /**
     * Kind 22 wraps a MessageChannel on "flutter/system" that uses the JSON codec, with a null
     * fourth argument.
     */
    constructor(
        messenger: MessengerHost,
    ) : this(
        target =
            MessageChannel(
                messenger,
                "flutter/system",
                JsonCodec.INSTANCE,
                null,
            ),
        kind = 22,
    )

    /**
     * Kind 6 keeps the output options so that getAvailableStorage can find the file they point at.
     */
    constructor(options: FileOutputTarget) : this(options, 6)

    /**
     * Kind 25 first runs the primary constructor with a null target, then stores the host.
     */
    constructor(host: HostReference) : this(null, 25) {
        InitState.marker
        target = host
    }

    /**
     * Kind 15 starts from an atomic holder in PENDING. beginCreation and markCreated move it on
     * from there. The `source` argument itself is not kept.
     */
    constructor(source: CreationSource) : this(Utils.atomicOf(CreationState.PENDING), 15)

    /**
     * Kind 7 backs the libbox StringIterator with a plain Kotlin iterator.
     */
    constructor(iterator: Iterator<*>) : this(iterator, 7)

    private fun ignoreError(e: Throwable) {}

    @Throws(FileNotFoundException::class)
    override fun onMethodCall(
        call: PairHolder,
        result: MethodResult,
    ) {
        // Each branch first checks that the channel's handler or delegate is present, and does
        // nothing when it is absent. Only IllegalStateException, plus IllegalArgumentException for
        // kind 14, is turned into an error reply. Other exceptions, such as a ClassCastException
        // on malformed arguments, reach the caller.
        when (kind) {
            3 -> {
                val channel = target as CursorChannel
                // The handler stored on the cursor channel is itself a DispatchHandler, and
                // setCursor runs on that object rather than on this one.
                if ((channel.handler as DispatchHandler?) != null) {
                    val method = call.first as String
                    try {
                        if (method == "activateSystemCursor") {
                            // The arguments must be a HashMap. A missing "kind" gives null, which
                            // setCursor maps to its default cursor.
                            val cursorKind = (call.second as HashMap<*, *>)["kind"] as String?
                            try {
                                (channel.handler as DispatchHandler).setCursor(cursorKind)
                            } catch (e: Exception) {
                                // A failure while setting the cursor gets its own message and
                                // returns early, so success(true) is only sent after the pointer
                                // icon was applied.
                                result.error(
                                    "error",
                                    "Error when setting cursors: ${e.message}",
                                    null,
                                )
                                return
                            }
                            result.success(true)
                        }
                    } catch (e: Exception) {
                        // This outer catch covers failures outside the cursor call itself, such as
                        // a bad cast of the arguments map.
                        result.error("error", "Unhandled error: ${e.message}", null)
                    }
                }
            }

            8 -> {
                val channel = target as PairHolder
                val handler = channel.second as ChannelHandler?
                if (handler != null) {
                    val method = call.first as String
                    val arguments = call.second
                    when (method) {
                        "create" -> {
                            // The "create" arguments map carries the id, viewType, direction and
                            // an optional byte payload under "params".
                            val args = arguments as Map<*, *>
                            val params =
                                if (args.containsKey("params")) {
                                    // The payload is wrapped without copying into a ByteBuffer for
                                    // the creation request. When the key is absent, null is passed
                                    // instead.
                                    ByteBuffer.wrap(args["params"] as ByteArray)
                                } else {
                                    null
                                }
                            try {
                                val viewId = args["id"] as Int
                                val viewType = args["viewType"] as String?
                                val direction = args["direction"] as Int
                                // The four geometry fields are fixed at 0.0 and the last numeric
                                // field at 0. Only id, viewType, direction and params come from
                                // the call.
                                val request =
                                    ViewCreationRequest(
                                        viewId,
                                        viewType,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        direction,
                                        0,
                                        params,
                                    )
                                (channel.second as ChannelHandler).create(request)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }

                        "clearFocus" -> {
                            val viewId = arguments as Int
                            try {
                                (channel.second as ChannelHandler).clearFocus(viewId)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }

                        "touch" -> {
                            // The touch arguments arrive as a positional list of at least 16
                            // entries. Indexes 9 and 10 must be Doubles, because they are narrowed
                            // to Float, and index 15 may be any Number, because it is widened to
                            // Long.
                            val args = arguments as List<*>
                            val touch =
                                ViewTouch(
                                    args[0] as Int?,
                                    args[1] as Number?,
                                    args[2] as Number?,
                                    args[3] as Int?,
                                    args[4] as Int?,
                                    args[5],
                                    args[6],
                                    args[7] as Int?,
                                    args[8] as Int?,
                                    (args[9] as Double).toFloat(),
                                    (args[10] as Double).toFloat(),
                                    args[11] as Int?,
                                    args[12] as Int?,
                                    args[13] as Int?,
                                    args[14] as Int?,
                                    (args[15] as Number).toLong(),
                                )
                            // Only the dispatch of the touch is guarded. A short list or a wrong
                            // element type fails while the ViewTouch is being built, before the
                            // catch applies.
                            try {
                                (channel.second as ChannelHandler).touch(touch)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }

                        "setDirection" -> {
                            val args = arguments as Map<*, *>
                            val viewId = args["id"] as Int
                            val direction = args["direction"] as Int
                            try {
                                (channel.second as ChannelHandler).setDirection(viewId, direction)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }

                        "isSurfaceControlEnabled" -> {
                            // This reads from the handler's delegate, not from the channel. A
                            // missing FlutterJNI answers false instead of failing.
                            val jni: FlutterJNI? = (handler.delegate as ViewsController).flutterJNI
                            result.success(jni?.IsSurfaceControlEnabled() ?: false)
                        }

                        "dispose" -> {
                            val viewId = (arguments as Map<*, *>)["id"] as Int
                            try {
                                (channel.second as ChannelHandler).dispose(viewId)
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", Log.getStackTraceString(e), null)
                            }
                        }

                        else -> {
                            // Unknown method names get notImplemented, so the Dart side can tell
                            // an unsupported call from a failed one.
                            result.notImplemented()
                        }
                    }
                }
            }

            10 -> {
                val channel = target as PairHolder
                val processor = channel.second as TextProcessor?
                if (processor != null) {
                    val method = call.first as String
                    val arguments = call.second
                    // Only the two ProcessText methods are served. Any other name gets
                    // notImplemented.
                    if (method != "ProcessText.processTextAction") {
                        if (method != "ProcessText.queryTextActions") {
                            result.notImplemented()
                        } else {
                            try {
                                result.success(processor.queryTextActions())
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            }
                        }
                    } else {
                        try {
                            // The arguments list is positional: text, action label, and a non-null
                            // read-only flag.
                            val args = arguments as ArrayList<*>
                            val text = args[0] as String?
                            val label = args[1] as String?
                            val isReadOnly = args[2] as Boolean
                            (channel.second as TextProcessor).processTextAction(text, label, isReadOnly, result)
                        } catch (e: IllegalStateException) {
                            result.error("error", e.message, null)
                        }
                    }
                }
            }

            13 -> {
                // The Scribe handler is the delegate of the ChannelHandler stored in target.
                val scribe = (target as ChannelHandler).delegate as ScribeHandler?
                if (scribe != null) {
                    when (call.first as String) {
                        "Scribe.isFeatureAvailable" -> {
                            try {
                                result.success(scribe.isFeatureAvailable())
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            }
                        }

                        "Scribe.startStylusHandwriting" -> {
                            // Stylus handwriting is refused with an error reply below API 33
                            // (TIRAMISU), so the delegate is never called on older devices.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                result.error(
                                    "error",
                                    "Requires API level 33 or higher.",
                                    null,
                                )
                            } else {
                                try {
                                    scribe.startStylusHandwriting()
                                    result.success(null)
                                } catch (e: IllegalStateException) {
                                    result.error("error", e.message, null)
                                }
                            }
                        }

                        "Scribe.isStylusHandwritingAvailable" -> {
                            // Checking availability needs API 34 (UPSIDE_DOWN_CAKE), one level
                            // higher than starting handwriting.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                result.error(
                                    "error",
                                    "Requires API level 34 or higher.",
                                    null,
                                )
                            } else {
                                try {
                                    result.success(scribe.isStylusHandwritingAvailable())
                                } catch (e: IllegalStateException) {
                                    result.error("error", e.message, null)
                                }
                            }
                        }

                        else -> {
                            result.notImplemented()
                        }
                    }
                }
            }

            14 -> {
                val channelHandler = target as ChannelHandler
                val sensitivity = channelHandler.delegate as SensitivityHandler?
                if (sensitivity != null) {
                    when (call.first as String) {
                        "SensitiveContent.getContentSensitivity" -> {
                            try {
                                val index = sensitivity.getContentSensitivity()
                                // Values 0 to 2 are passed through unchanged, and anything else is
                                // reported as 3. For example, a delegate returning 7 answers 3.
                                when (index) {
                                    0 -> {
                                        result.success(0)
                                    }

                                    1 -> {
                                        result.success(1)
                                    }

                                    2 -> {
                                        result.success(2)
                                    }

                                    else -> {
                                        result.success(3)
                                    }
                                }
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            } catch (e: IllegalArgumentException) {
                                result.error("error", e.message, null)
                            }
                        }

                        "SensitiveContent.setContentSensitivity" -> {
                            // The new sensitivity arrives as a bare Int argument, not inside a
                            // map.
                            val contentSensitivityIndex = call.second as Int
                            try {
                                val handler = channelHandler.delegate as SensitivityHandler
                                when (contentSensitivityIndex) {
                                    0 -> {
                                        handler.setContentSensitivity(0)
                                    }

                                    1 -> {
                                        handler.setContentSensitivity(1)
                                    }

                                    2 -> {
                                        handler.setContentSensitivity(2)
                                    }

                                    else -> {
                                        // An index outside 0 to 2 is reported first and then
                                        // treated as 0. For example, 5 reports
                                        // "contentSensitivityIndex 5 not known to the
                                        // SensitiveContentChannel." and then sets 0.
                                        ErrorReporter.report(
                                            TextUtil.surround(
                                                contentSensitivityIndex,
                                                "contentSensitivityIndex ",
                                                " not known to the SensitiveContentChannel.",
                                            ),
                                        )
                                        handler.setContentSensitivity(0)
                                    }
                                }
                                result.success(null)
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            } catch (e: IllegalArgumentException) {
                                result.error("error", e.message, null)
                            }
                        }

                        "SensitiveContent.isSupported" -> {
                            // Support is decided only by the OS level, API 35 (VANILLA_ICE_CREAM)
                            // or higher. The delegate is not consulted.
                            val supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                            result.success(supported)
                        }

                        else -> {
                            result.notImplemented()
                        }
                    }
                }
            }

            else -> {
                // Every kind not listed above ends up here as the spell-check handler, so its
                // target must be a ChannelHandler whose delegate is a SpellChecker.
                val channelHandler = target as ChannelHandler
                if ((channelHandler.delegate as SpellChecker?) != null) {
                    val method = call.first as String
                    val arguments = call.second
                    if (method != "SpellCheck.initiateSpellCheck") {
                        result.notImplemented()
                    } else {
                        try {
                            // The arguments list is positional: the text to check, then a locale
                            // string. The result is handed to initiateSpellCheck rather than
                            // answered here.
                            val args = arguments as ArrayList<*>
                            val text = args[0] as String?
                            val locale = args[1] as String?
                            (channelHandler.delegate as SpellChecker).initiateSpellCheck(text, locale, result)
                        } catch (e: IllegalStateException) {
                            result.error("error", e.message, null)
                        }
                    }
                }
            }
        }
    }

    override fun onError(error: Throwable) {
        // Only kind 11 reacts to an error. For every other kind, this callback is ignored.
        when (kind) {
            11 -> {
                val recorder = this.target as VideoRecorder
                // An in-progress recording must exist when encoding fails. checkState enforces
                // this before the non-null assertion on the next line.
                Checks.checkState("In-progress recording shouldn't be null", recorder.inProgressRecording != null)
                // A recording that is already stopped is not finalized again.
                if (!recorder.inProgressRecording!!.stopped) {
                    Utils.debug("Recorder", "Encodings end with error: $error")
                    // The error code passed depends on whether a source error was recorded
                    // earlier, and the encoder error is passed along as the cause.
                    recorder.finalizeRecording(
                        if (recorder.sourceError == null) {
                            8
                        } else {
                            6
                        },
                        error,
                    )
                }
            }
        }
    }

    /**
     * Kind 11 finalizes the recording with the error code and cause already stored on the
     * recorder. All other kinds simply run the RunnableTask held in target.
     */
    override fun onSuccess(value: Any?) {
        when (kind) {
            11 -> {
                Utils.debug("Recorder", "Encodings end successfully.")
                val recorder = this.target as VideoRecorder
                recorder.finalizeRecording(recorder.finalErrorCode, recorder.finalErrorCause)
            }

            else -> {
                (this.target as RunnableTask).run()
            }
        }
    }

    /**
     * Each transform is wrapped in an UpdateTransform before being handed to the wrapped
     * DataHolder, together with the caller's completion.
     */
    override fun emit(
        transform: SuspendBlock,
        completion: CompletionHandle,
    ): Any? =
        (target as DataHolder).emit(
            UpdateTransform(transform, null, 0),
            completion,
        )

    override fun getData(): DataFlow = (target as DataHolder).getData()

    /**
     * Kind 12 runs the SuspendBlock in target against a checked collector, so that it can be
     * resumed across a suspension. Other kinds delegate to the wrapped DataFlow.
     */
    override fun convert(
        collector: ValueCollector,
        continuation: CallerContinuation,
    ): Any? {
        when (kind) {
            12 -> {
                // Reuse the frame when it is being resumed, otherwise start a new one.
                val frame: CollectFrame
                // A resumed frame arrives with the Int.MIN_VALUE bit set in its label. Clearing
                // that bit recovers the saved state, so the same frame continues instead of
                // starting the block again.
                if (continuation is CollectFrame && (continuation.label and Int.MIN_VALUE) != 0) {
                    frame = continuation
                    frame.label = frame.label - Int.MIN_VALUE
                } else {
                    frame = CollectFrame(this, continuation)
                }
                val outcome = frame.result
                val savedCollector: ContinuationBase
                when (frame.label) {
                    0 -> {
                        Checks.throwOnFailure(outcome)
                        // The collector is wrapped together with the caller's context. That
                        // context must be non-null, or requireNonNull throws before the block
                        // runs.
                        val collectorRef = CheckedCollector(collector, Objects.requireNonNull(frame.callerContext))
                        val invoked: Any?
                        try {
                            // The collector and the next label are stored before the call. If the
                            // block suspends, resuming it comes back to state 1 with the wrapper
                            // still reachable.
                            frame.savedCollector = collectorRef
                            frame.label = 1
                            val returned = (target as SuspendBlock).invoke(collectorRef, frame)
                            // Any non-suspended return is collapsed to Unit, so only the
                            // suspension marker is passed up.
                            invoked = if (returned !== COROUTINE_SUSPENDED) Unit else returned
                        } catch (e: Throwable) {
                            // On failure, the wrapper is released before rethrowing, so it is
                            // released on every exit path.
                            collectorRef.release()
                            throw e
                        }
                        if (invoked === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        savedCollector = collectorRef
                    }

                    // State 1 is reached only after the block suspended. Its result is checked for
                    // failure, and the saved wrapper is released either way.
                    1 -> {
                        savedCollector = frame.savedCollector
                        try {
                            Checks.throwOnFailure(outcome)
                        } catch (e: Throwable) {
                            savedCollector.release()
                            throw e
                        }
                    }

                    else -> {
                        // Any other label means the frame was resumed without first being started
                        // through state 0.
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                savedCollector.release()
                return Unit
            }

            else -> {
                // Before delegating, the collector is wrapped in a CollectorBridge with mode 2,
                // and non-suspended results are normalized to Unit.
                val outcome =
                    (target as DataFlow).convert(CollectorBridge(collector, 2), continuation)
                return if (outcome === COROUTINE_SUSPENDED) outcome else Unit
            }
        }
    }

    /**
     * On detach, the view becomes fully transparent, the render listener is removed from the
     * current renderer, and the renderer reference is dropped. A later onSurfaceAttached therefore
     * does nothing until attachToRenderer supplies a new renderer.
     */
    override fun onSurfaceDetached() {
        val host = this.target as SurfaceHost
        host.view.setAlpha(0.0f)
        host.renderer?.removeListener(host.renderListener)
        host.renderer = null
    }

    override fun onSurfaceAttached() {
        val host = this.target as SurfaceHost
        // Registers the shared render listener with whichever renderer is currently attached. With
        // no renderer, nothing happens.
        host.renderer?.addListener(host.renderListener)
    }

    /**
     * Maps a cursor name from Dart to a system pointer-icon type and applies it to the view held
     * as the first element of target.
     */
    fun setCursor(cursorKind: String?) {
        val view = (target as PairHolder).first as CursorView
        // The name-to-type table is built once and stored statically on PairHolder, so every
        // handler shares it after the first call.
        if (PairHolder.systemCursors == null) {
            PairHolder.systemCursors =
                SmallMap(0).apply {
                    put("alias", 1010)
                    put("allScroll", 1013)
                    put("basic", 1000)
                    put("cell", 1006)
                    put("click", 1002)
                    put("contextMenu", 1001)
                    put("copy", 1011)
                    put("forbidden", 1012)
                    put("grab", 1020)
                    put("grabbing", 1021)
                    put("help", 1003)
                    put("move", 1013)
                    put("none", 0)
                    put("noDrop", 1012)
                    put("precise", 1007)
                    put("text", 1008)
                    put("resizeColumn", 1014)
                    put("resizeDown", 1015)
                    put("resizeDownLeft", 1016)
                    put("resizeDownRight", 1017)
                    put("resizeLeft", 1014)
                    put("resizeLeftRight", 1014)
                    put("resizeRight", 1014)
                    put("resizeRow", 1015)
                    put("resizeUp", 1015)
                    put("resizeUpDown", 1015)
                    put("resizeUpLeft", 1017)
                    put("resizeUpRight", 1016)
                    put("resizeUpLeftDownRight", 1017)
                    put("resizeUpRightDownLeft", 1016)
                    put("verticalText", 1009)
                    put("wait", 1004)
                    put("zoomIn", 1018)
                    put("zoomOut", 1019)
                }
        }
        // Names not in the table, and a null name, fall back to type 1000. For example, "wait"
        // resolves to 1004 and an unknown name resolves to 1000.
        val cursorId = PairHolder.systemCursors!!.getOrDefault(cursorKind, 1000) as Int
        view.setPointerIcon(
            PointerIcon.getSystemIcon(
                (view as HostView).context,
                cursorId,
            ),
        )
    }

    /**
     * The listener is removed from the previous renderer before the swap, so the old renderer does
     * not keep calling it. The new renderer is only stored here; in this class, the listener is
     * added only by onSurfaceAttached.
     */
    override fun attachToRenderer(renderer: io.flutter.embedding.engine.renderer.FlutterRenderer) {
        val host = target as SurfaceHost
        host.renderer?.removeListener(host.renderListener)
        host.renderer = renderer
    }

    /**
     * Kind 7 delegates to the wrapped iterator. next() below returns an empty string instead of
     * throwing once it is exhausted.
     */
    override fun hasNext(): Boolean = (target as Iterator<*>).hasNext()

    fun beginCreation(continuation: ContinuationBase): Any? {
        // Reuse the frame when it is being resumed, otherwise start a new one.
        val frame: CreationFrame
        // Uses the same resume convention as convert: the high bit of the label marks a resumed
        // frame and is cleared before dispatching on the state.
        if (continuation is CreationFrame && (continuation.label and Int.MIN_VALUE) != 0) {
            frame = continuation
            frame.label = frame.label - Int.MIN_VALUE
        } else {
            frame = CreationFrame(this, continuation)
        }
        val outcome = frame.result
        val label = frame.label
        if (label == 0) {
            Checks.throwOnFailure(outcome)
            throw NullPointerException()
        }
        if (label == 1) {
            Checks.throwOnFailure(outcome)
            // Creation may only proceed from PENDING. The compare-and-set to CREATING keeps a
            // second caller from starting it again.
            if (!(target as AtomicState).compareAndSet(CreationState.PENDING, CreationState.CREATING)) {
                throw NullPointerException()
            }
            return Unit
        }
        // A label other than 0 or 1 means resume arrived without a prior start.
        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        return null
    }

    /**
     * Reports the free bytes on the volume that holds the output file's parent directory.
     */
    fun getAvailableStorage(): Long {
        val options = this.target as FileOutputTarget?
        try {
            // A target that is not a FileOutputTarget raises AssertionError. That is an Error, not
            // a RuntimeException, so the catch below does not cover it and it propagates.
            if (options !is FileOutputTarget) {
                throw AssertionError("Unknown OutputOptions: $options")
            }
            // A file with no parent directory fails the non-null assertion with
            // NullPointerException. That is caught below and reported as unlimited space.
            val parentFile: File = options.spec.file.parentFile!!
            return StatFs(parentFile.path).availableBytes
        } catch (e: RuntimeException) {
            Utils.warn(
                "OutputStorageImpl",
                "Fail to access the available bytes.",
                e,
            )
            // Any RuntimeException, such as StatFs rejecting the path, makes the method return
            // Long.MAX_VALUE. Callers then see no storage limit instead of a failure.
            return Long.MAX_VALUE
        }
    }

    /**
     * Returns null when no StreamConfigurationMap is held, and otherwise whatever the map returns
     * for this format.
     */
    fun getHighResolutionOutputSizes(format: Int): Array<out Size?>? =
        (target as StreamConfigurationMap?)?.getHighResolutionOutputSizes(format)

    /**
     * The libbox iterator length is fixed at 0, whatever the wrapped iterator holds. Callers must
     * therefore iterate with hasNext and next.
     */
    override fun len(): Int = 0

    fun getOutputFormats(): Array<Int>? {
        var formats: IntArray?
        try {
            // The framework getter can throw NullPointerException or IllegalArgumentException.
            // Both are logged and treated as "no formats" by returning null.
            formats = (target as StreamConfigurationMap?)?.outputFormats
        } catch (e: NullPointerException) {
            Utils.warn(
                "StreamConfigurationMapCompatBaseImpl",
                "Failed to get output formats from StreamConfigurationMap",
                e,
            )
            formats = null
        } catch (e: IllegalArgumentException) {
            Utils.warn(
                "StreamConfigurationMapCompatBaseImpl",
                "Failed to get output formats from StreamConfigurationMap",
                e,
            )
            formats = null
        }
        // The primitive IntArray is boxed into Array<Int>. A null from the map or from a caught
        // failure stays null.
        return formats?.toTypedArray()
    }

    /**
     * Returns 0 when no StreamConfigurationMap is held, so callers cannot tell this from a real
     * zero duration.
     */
    fun getOutputMinFrameDuration(
        format: Int,
        size: Size,
    ): Long = (target as StreamConfigurationMap?)?.getOutputMinFrameDuration(format, size) ?: 0L

    override fun next(): String? {
        val iterator = target as Iterator<*>
        // Once the iterator is exhausted, an empty string is returned instead of throwing
        // NoSuchElementException.
        return if (iterator.hasNext()) {
            iterator.next() as String?
        } else {
            ""
        }
    }

    fun getOutputSizes(format: Int): Array<out Size?>? =
        (target as StreamConfigurationMap?)?.getOutputSizes(format)

    override fun onError(message: String?) {
        // Kind 5 handles network-quality errors. Every other kind is treated as a STUN test run.
        // Both paths swallow any exception so the native caller never sees one.
        when (kind) {
            5 -> {
                try {
                    Log.d("NetworkQualityBridge", "network quality test error: $message")
                    val run = this.target as NetworkQualityRun
                    // A null message is replaced by a fixed fallback, so the sent map always holds
                    // a non-null "error" value.
                    run.send(Collections.singletonMap("error", message ?: "network quality test failed"))
                } catch (_: Throwable) {
                }
            }

            else -> {
                try {
                    Log.d("StunTestBridge", "stun test error: $message")
                    val run = this.target as StunTestRun
                    // The last progress seen by onProgress is merged into the error payload, so
                    // the final report keeps the partial STUN data gathered so far.
                    val progress = run.lastProgress.get() as STUNTestProgress?
                    run.send(
                        StunTestBridge.withProgress(
                            progress,
                            Collections.singletonMap(
                                "error",
                                message ?: "stun test failed",
                            ),
                        ),
                    )
                } catch (_: Throwable) {
                }
            }
        }
    }

    /**
     * Each progress update is forwarded to the shared event stream, tagged with this run's
     * generation.
     */
    override fun onProgress(progress: NetworkQualityProgress?) {
        val run = this.target as NetworkQualityRun
        if (progress == null) return
        try {
            // Updates from a run that is no longer the current one are dropped, so a cancelled or
            // replaced test cannot overwrite the progress of a newer test.
            if (NetworkQualityBridge.current.get() != run) return
            (NetworkQualityBridge.events.getValue() as EventEmitter).emit(
                MapBuilders.mapOfEntries(
                    KeyValue("gen", run.generation),
                    KeyValue("phase", progress.phase),
                    KeyValue("download_bps", progress.downloadCapacity),
                    KeyValue("upload_bps", progress.uploadCapacity),
                    KeyValue("download_rpm", progress.downloadRPM),
                    KeyValue("upload_rpm", progress.uploadRPM),
                    KeyValue("idle_latency_ms", progress.idleLatencyMs),
                    KeyValue("elapsed_ms", progress.elapsedMs),
                    KeyValue("download_bps_accuracy", progress.downloadCapacityAccuracy),
                    KeyValue("upload_bps_accuracy", progress.uploadCapacityAccuracy),
                    KeyValue("download_rpm_accuracy", progress.downloadRPMAccuracy),
                    KeyValue("upload_rpm_accuracy", progress.uploadRPMAccuracy),
                ),
            )
        } catch (_: Throwable) {
        }
    }

    /**
     * Sends the final STUN outcome to this run's sink. A null result becomes an "empty result"
     * error.
     */
    override fun onResult(result: STUNTestStagesResult?) {
        val run = this.target as StunTestRun
        try {
            if (result == null) {
                run.send(Collections.singletonMap("error", "empty result"))
                return
            }
            // routed, root_cause and stages_truncated are included whether the test succeeded or
            // failed.
            val map =
                MapBuilders.mapOfEntries(
                    KeyValue("routed", result.routed),
                    KeyValue("root_cause", result.rootCause),
                    KeyValue("stages_truncated", result.stagesTruncated),
                )
            // A non-empty error string marks the outcome as failed. In that case only the base
            // fields plus "error" are sent, and address, latency and NAT fields are omitted.
            val errMsg = result.error ?: ""
            if (errMsg.isNotEmpty()) {
                run.send(
                    MapBuilders.plusEntry(
                        map,
                        KeyValue("error", errMsg),
                    ),
                )
                return
            }
            // On success, the base fields are merged with the address, latency and NAT results. A
            // null external address becomes an empty string.
            run.send(
                MapBuilders.plusAll(
                    map,
                    MapBuilders.mapOfEntries(
                        KeyValue("external_addr", result.externalAddr ?: ""),
                        KeyValue("latency_ms", result.latencyMs),
                        KeyValue("nat_mapping", result.natMapping),
                        KeyValue("nat_filtering", result.natFiltering),
                        KeyValue("nat_type_supported", result.natTypeSupported),
                    ),
                ),
            )
        } catch (_: Throwable) {
        }
    }

    /**
     * Forwards each connection-test stage as a "stage" event. This is gated on the run being
     * current, like the progress callbacks.
     */
    override fun onStage(stage: ConnectionTestStage?) {
        val run = this.target as StunTestRun
        if (stage == null) return
        try {
            if (StunTestBridge.current.get() != run) return
            (StunTestBridge.events.getValue() as EventEmitter).emit(
                MapBuilders.mapOfEntries(
                    KeyValue("gen", run.generation),
                    KeyValue("event", "stage"),
                    KeyValue("id", stage.id()),
                    KeyValue("parent", stage.parent()),
                    KeyValue("kind", stage.kind() ?: ""),
                    KeyValue("subject", stage.subject() ?: ""),
                    KeyValue("start_ms", stage.startMs()),
                    KeyValue("duration_ms", stage.durationMs()),
                    KeyValue("result", stage.result()),
                    KeyValue("error", stage.errorMessage() ?: ""),
                    KeyValue("attrs", StunTestBridge.attrsToList(stage.attrs())),
                ),
            )
        } catch (_: Throwable) {
        }
    }

    /**
     * Looks up a string resource by name, optionally in another locale, and returns null when no
     * such resource exists.
     */
    fun getStringResource(
        name: String,
        localeTag: String?,
    ): String? {
        val base: Context = (target as LocalizationHelper).context
        val context: Context
        // For a locale tag, a copy of the current configuration is given that locale, and a
        // derived context resolves resources with it. For example, the tag "fr" makes the lookup
        // use French resources where they exist. The base context is not changed.
        if (localeTag != null) {
            val locale: Locale = LocalizationHelper.localeFromString(localeTag)
            val configuration = Configuration(base.resources.configuration)
            configuration.setLocale(locale)
            context = base.createConfigurationContext(configuration)
        } else {
            context = base
        }
        // The package name always comes from the base context, so the identifier lookup searches
        // this app's own resources.
        val packageName = base.packageName
        val identifier = context.resources.getIdentifier(name, "string", packageName)
        // getIdentifier returns 0 when no string of that name exists, and that case returns null
        // instead of throwing.
        if (identifier != 0) {
            return context.resources.getString(identifier)
        }
        return null
    }

    fun markCreated() {
        val state = this.target as AtomicState
        // Unconditionally swaps the state to CREATED through the shared field updater, then checks
        // that it replaced CREATING.
        if (AtomicState.UPDATER.getAndSet(state, CreationState.CREATED) != CreationState.CREATING) {
            throw NullPointerException()
        }
    }

    /**
     * Sends the final network-quality measurements to this run's sink. A null result becomes an
     * "empty result" error, and any exception is swallowed.
     */
    override fun onResult(result: NetworkQualityResult?) {
        val run = this.target as NetworkQualityRun
        try {
            if (result == null) {
                run.send(Collections.singletonMap("error", "empty result"))
                return
            }
            run.send(
                MapBuilders.mapOfEntries(
                    KeyValue("download_bps", result.downloadCapacity),
                    KeyValue("upload_bps", result.uploadCapacity),
                    KeyValue("download_rpm", result.downloadRPM),
                    KeyValue("upload_rpm", result.uploadRPM),
                    KeyValue("idle_latency_ms", result.idleLatencyMs),
                    KeyValue("download_bps_accuracy", result.downloadCapacityAccuracy),
                    KeyValue("upload_bps_accuracy", result.uploadCapacityAccuracy),
                    KeyValue("download_rpm_accuracy", result.downloadRPMAccuracy),
                    KeyValue("upload_rpm_accuracy", result.uploadRPMAccuracy),
                ),
            )
        } catch (_: Throwable) {
        }
    }

    /**
     * Progress from a stale run is ignored before it is stored, so lastProgress only ever holds
     * data from the current STUN run.
     */
    override fun onProgress(progress: STUNTestProgress?) {
        val run = this.target as StunTestRun
        if (progress == null) return
        try {
            if (StunTestBridge.current.get() != run) return
            // The progress is saved before it is emitted, so that onError can attach the latest
            // partial data even if emitting fails.
            run.lastProgress.set(progress)
            (StunTestBridge.events.getValue() as EventEmitter).emit(
                MapBuilders.mapOfEntries(
                    KeyValue("gen", run.generation),
                    KeyValue("phase", progress.phase),
                    KeyValue("external_addr", progress.externalAddr ?: ""),
                    KeyValue("latency_ms", progress.latencyMs),
                    KeyValue("nat_mapping", progress.natMapping),
                ),
            )
        } catch (_: Throwable) {
        }
    }
}
