/*
 * Implements many unrelated roles in one class: the integer kind fixed by the constructor decides
 * which role an instance plays, and four untyped slots hold that role's collaborators. Each method
 * casts the slots to the types its role expects, so calling a method on an instance built for
 * another role fails on the first cast. Roles include surface-processor edge transforms, recorder
 * audio callbacks, message-channel send and receive, lazy one-time store initialisation,
 * connection-test and file-send callbacks that pass results to a waiting thread, and building
 * styled text.
 */
package unnamed

import android.app.appfunctions.AppFunctionActivityId
import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.text.SpannableString

import io.nekohasekai.libbox.ConnectionTestHandler
import io.nekohasekai.libbox.ConnectionTestResult
import io.nekohasekai.libbox.ConnectionTestStage
import io.nekohasekai.libbox.TaildropSendHandler

import java.io.File
import java.util.HashSet
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicLongArray
import java.util.concurrent.atomic.AtomicReference

/**
 * Implements the libbox test and send callbacks, the recorder's output listener and (kind 10) the
 * listener of a recording session's audio future, so one instance can be registered with each;
 * every override reads only the slots its own constructor filled.
 */
class ProcessorNodeHandler : ConnectionTestHandler, OutputListener, TaildropSendHandler, Runnable {

    // Selects the role this instance plays; the four slots below are read according to it.
    val kind: Int
    /**
     * Slot meanings change with kind; for example, kind 2 keeps the messenger in callback, while
     * kind 13 keeps the surface processor there.
     */
    var callback: Any? = null
    var link: Any? = null
    var value: Any? = null
    var state: Any? = null

    /** The render processor of a kind-13 node, the same one its callback slot holds. */
    @JvmField
    var processor: RenderProcessor? = null

    /**
     * Builds kind 12: link gets a channel created with Int.MAX_VALUE capacity. When the scope's
     * context holds a job under DebugFlags.JOB_KEY, onDone is attached to run when that job
     * completes; with no job, nothing is attached.
     */
    constructor(scope: ContextScope, onDone: Function1?, consumer: SuspendTask?) {
        kind = 12
        value = scope
        callback = consumer
        link = ChannelFactory.create(Int.MAX_VALUE, null, null, 6)
        state = NetworkCapabilitiesMapper(3)
        val job = scope.coroutineContext.get(DebugFlags.JOB_KEY) as Element?
        job?.invokeOnCompletion(false, true, DeleteHandler(onDone, this))
    }

    /**
     * Forwards the error only while the recorder has no audio error cause recorded; once a cause
     * exists, errors arriving here are dropped.
     */
    override fun onEncodeError(error: DataEvent?) {
        if ((state as RecorderCore).audioErrorCause == null) {
            (callback as ErrorSink).accept(error)
        }
    }

    /**
     * Completes the stop result with null, because a stop carries no value.
     */
    override fun onEncodeStop() {
        (value as ResultCompleter).complete(null)
    }

    /**
     * Returns null when there is no text. Otherwise it applies per-range spans first, then
     * whole-text spans: a URL span if link is non-empty and a locale span if callback holds a
     * non-empty language tag. For example, text "abc" with link "x" gets a URLSpan over 0..3.
     */
    fun toSpannable(): SpannableString? {
        if (value as String? == null) {
            return null
        }

        val string = android.text.SpannableString(value as String)
        val spans = state as List<Span>?
        if (spans != null) {
            for (span in spans) {
                // Ordinal 0 marks a range as verbatim for text-to-speech, and ordinal 1 attaches
                // that range's own locale; spans of any other ordinal are skipped.
                when (CommonHelpers.ordinalOf(span.type)) {
                    0 -> {
                        val ttsSpan = android.text.style.TtsSpan.Builder<android.text.style.TtsSpan.Builder<*>>(android.text.style.TtsSpan.TYPE_VERBATIM).build()
                        string.setSpan(ttsSpan, span.start, span.end, 0)
                    }

                    1 -> {
                        // Only spans with ordinal 1 are cast to LocaleEntry, so other span types
                        // never need a locale tag.
                        val locale = java.util.Locale.forLanguageTag((span as LocaleEntry).localeTag)
                        val localSpan = android.text.style.LocaleSpan(locale)
                        string.setSpan(localSpan, span.start, span.end, 0)
                    }

                    else -> continue
                }
            }
        }
        val url = link as String?
        if (url != null && url.isNotEmpty()) {
            val urlSpan = android.text.style.URLSpan(link as String)
            string.setSpan(urlSpan, 0, (value as String).length, 0)
        }

        val language = callback as String?
        if (language != null && language.isNotEmpty()) {
            val locale = java.util.Locale.forLanguageTag(callback as String)
            val localSpan = android.text.style.LocaleSpan(locale)
            string.setSpan(localSpan, 0, (value as String).length, 0)
        }
        return string
    }

    /**
     * Must run on the main thread. The edge is checked for being open and unlinked, then marked
     * linked before the asynchronous work starts, so a second call on the same edge fails the
     * state check.
     */
    fun linkOutputEdge(input: StreamEdge, entry: Map.Entry<*, *>) {
        val value = entry.value as StreamEdge
        CoreUtil.logDebug("SurfaceProcessorNode", "     -> outputEdge = $value")
        val size = input.spec.resolution
        val cropRect = (entry.key as OutputConfig).cropRect
        // The camera is passed only when the input carries a transform; otherwise the output gets
        // null.
        val camera = if (input.hasTransform) link as CameraHandle? else null
        val rotation = (entry.key as OutputConfig).rotationDegrees
        val mirroring = (entry.key as OutputConfig).mirroring
        val inputInfo = InputInfo(size, cropRect, camera, rotation, mirroring)
        val format = (entry.key as OutputConfig).format
        Dispatch.checkMainThread()
        value.checkNotClosed()
        Checks.checkState("Consumer can only be linked once.", !value.linked)
        value.linked = true
        val surface = value.surface
        // Waits for the edge's surface, turns it into an output through OutputFutureTask, and
        // handles the outcome in CallTable, with both steps on the default executor.
        val outputFuture = FutureUtils.transformAsync(surface.surfaceFuture(), OutputFutureTask(value, surface, format, inputInfo, null), ExecutorSupplier.defaultExecutor())
        FutureUtils.addCallback(outputFuture, CallTable<Any>(this, value, 25, false), ExecutorSupplier.defaultExecutor())
    }

    /**
     * A non-empty task list makes the read go through the store coordinator's lock via
     * InitUnderLock. A null or empty list reads directly with readOrRecover(false). Either way the
     * result is pushed into the store cache.
     */
    suspend fun initialize() {
        val store = link as PreferenceStore
        val tasks = state as List<*>?
        val data = if (tasks != null && !tasks.isEmpty()) {
            store.coordinator().withLock(InitUnderLock(store, this, null)) as StoreData
        } else {
            store.readOrRecover(false) as StoreData
        }
        (link as PreferenceStore).cache.tryUpdate(data)
    }

    /**
     * The cast only checks that a loader is present. The result is the platform library name for
     * "flutter" (for example "libflutter.so" on Android) inside the app's private "lib" directory,
     * and the file is not checked for existence.
     */
    fun libraryFile(context: Context): File {
        // Fails when no loader is attached.
        callback as LoaderShim
        val fileName = System.mapLibraryName("flutter")
        return File(context.getDir("lib", 0), fileName)
    }

    /**
     * Takes one of three paths. Audio state 3 closes the buffer and raises an assertion failure.
     * With no muxer yet, the data is cached unless recording is stopping. With a muxer, the data
     * is written directly.
     */
    @Throws(Exception::class)
    override fun onEncodedData(buffer: OutputBuffer) {
        val recording = link as ActiveRecording?
        val recorder = state as RecorderCore
        if (recorder.audioState == 3) {
            buffer.close()
            RuntimeSupport.failAssertion("Audio is not enabled but audio encoded data is being produced.")
        } else if (recorder.mediaMuxer == null) {
            if (!recorder.stopping) {
                // A copy is queued because the original buffer is closed just below, whether or
                // not it was cached.
                recorder.audioBuffer.enqueue(CopiedBuffer(buffer))
                if (recorder.pendingFirstVideoData != null) {
                    CoreUtil.logDebug("Recorder", "Received audio data. Starting muxer...")
                    // Audio alone does not start the muxer: it starts only once first video data
                    // is already waiting.
                    recorder.startMuxer(recording)
                } else {
                    CoreUtil.logDebug("Recorder", "Cached audio data while we wait for video keyframe before starting muxer.")
                }
            } else {
                CoreUtil.logDebug("Recorder", "Drop audio data since recording is stopping.")
            }
            buffer.close()
        } else {
            // The buffer is closed on both success and failure; a failure while closing is
            // attached to the write error as suppressed, and the write error is rethrown.
            try {
                recorder.writeAudioData(buffer, recording)
            } catch (th2: Throwable) {
                try {
                    buffer.close()
                } catch (th3: Throwable) {
                    th2.addSuppressed(th3)
                }
                throw th2
            }
            buffer.close()
        }
    }

    /**
     * The message is always formatted with Locale.US, so "%.1f" with 2.5 gives "2.5" on any
     * device, but it is forwarded only when state is non-null.
     */
    fun trace(format: String, vararg args: Any?) {
        val message = java.lang.String.format(java.util.Locale.US, format, *args)
        if (state as RuntimeSupport? != null) {
            io.flutter.embedding.engine.FlutterJNI.trace(message)
        }
    }

    /**
     * Maps error codes 1 to 4 to fixed messages and any other code to a generic one. It posts the
     * message to the target host's dispatcher, then reports the failure to the reply held in
     * callback.
     */
    fun onCaptureError(failure: CaptureFailure) {
        val target = link as CaptureCallback
        val proxy = state as CaptureProxy
        val code = failure.errorCode
        val message = when (code) {
            1 -> "An error occurred while attempting to save the captured image to a file."
            2 -> "The camera framework failed to fulfill the image capture request."
            3 -> "Image capture failed due to the camera being closed."
            4 -> "The ImageCapture use case was bound to an invalid camera by the Flutter camera plugin. If you see this error, please file an issue if you cannot find one that already exists: https://github.com/flutter/flutter/issues/."
            else -> "An unknown error has occurred while attempting to take a picture. Check the logs for more details."
        }
        target.host.dispatcher.post(ReplyTask(2, target, message))
        CaptureErrors.report(failure, callback as ReplyCallback?)
    }

    /**
     * Releases the processor at once, then schedules the remaining cleanup on the main thread.
     */
    fun release() {
        (callback as RenderProcessor).release()
        Dispatch.runOnMain(DeferredTask(this, 9))
    }

    /**
     * Uses double-checked completion. The unlocked check is a fast path, and the second check
     * under the lock makes concurrent callers run initialize only once. The signal is completed
     * only after initialize returns, so if it throws, a later call retries. The lock is released
     * in finally.
     */
    suspend fun runIfNeeded() {
        if ((callback as CompletionSignal).isDone()) {
            return
        }
        val lock = value as RunLock
        lock.lock()
        try {
            if (!(callback as CompletionSignal).isDone()) {
                initialize()
                (callback as CompletionSignal).complete(Unit)
            }
        } finally {
            lock.unlock(null)
        }
    }

    /**
     * Encodes the message with the codec and sends it on the channel named by value; a reply
     * bridge is created only when a reply callback is given.
     */
    fun send(message: Any?, reply: ReplyCallback?) {
        (callback as BinaryLink).send(value as String?, (link as PayloadCodec).encode(message), if (reply == null) null else ReplyBridge(0, this, reply))
    }

    /**
     * A null handler is passed as null to clear the channel; when a task queue is set, the handler
     * is registered on that queue instead.
     */
    fun setMessageHandler(handler: MessageCallback?) {
        val channel = value as String?
        val taskQueue = state as TaskQueueRef?
        val messenger = callback as BinaryLink
        if (taskQueue != null) {
            messenger.setHandlerOnQueue(channel, if (handler != null) IncomingBridge(this, handler, 5, false) else null, taskQueue)
        } else {
            messenger.setHandler(channel, if (handler != null) IncomingBridge(this, handler, 5, false) else null)
        }
    }

    /**
     * Runs only on the main thread and builds a fresh map of output edges, one per output config.
     * It then opens a surface request on the input edge and links each output. Closing the input
     * edge triggers EdgeCloser over the map. The returned map is the same object stored in state.
     */
    fun transform(input: TransformInput): EdgeMap {
        val processor = callback as RenderProcessor
        Dispatch.checkMainThread()
        val prefix = "[" + value as String? + "] "
        val processorName = processor.toString()
        val inputEdge = input.inputEdge
        val configs = input.outputConfigs
        CoreUtil.logDebug("SurfaceProcessorNode", "${prefix}SurfaceProcessorNode Transform (Processor=$processorName\n   inputEdge = $inputEdge")
        val it = configs.iterator()
        while (it.hasNext()) {
            CoreUtil.logDebug("SurfaceProcessorNode", "   outputConfig = ${it.next() as OutputConfig}")
        }

        // State is replaced on every call, so this handler keeps only the edges from the latest
        // transform.
        state = EdgeMap()
        for (config in configs as List<OutputConfig>) {
            val edges = state as EdgeMap
            val cropRect = config.cropRect
            val rotation = config.rotationDegrees
            val mirroring = config.mirroring
            // Starts from the input's sensor transform; the crop-to-output mapping is concatenated
            // after it, so the crop is applied in sensor-transformed coordinates.
            val matrix = Matrix(inputEdge.sensorTransform)
            val cropArea = RectF(cropRect)
            val size = config.size
            // Maps the crop area of the input onto the full output surface.
            matrix.postConcat(TransformMath.rectToRect(cropArea, TransformMath.sizeToRectF(size), rotation, mirroring))
            // The crop size, after rotation, must match the output size's aspect ratio, or the
            // argument check rejects the config.
            Checks.checkArgument(TransformMath.aspectRatioMatches(TransformMath.rotateSize(rotation, TransformMath.rectToSize(cropRect)), size))

            val rect = Rect(0, 0, size.width, size.height)
            val builder = inputEdge.spec.newBuilder()
            builder.resolution = size
            val spec = builder.build()
            // The output rotation is the input rotation minus the config rotation (for example 90
            // - 90 = 0). Mirroring is flagged only when the input and config mirroring differ.
            edges.put(config, StreamEdge(config.targets, config.format, spec, matrix, false, rect, inputEdge.rotationDegrees - rotation, -1, inputEdge.mirroring != mirroring))
        }
        val request = inputEdge.createRequest(link as CameraHandle?, true)
        // If the processor was already released, the request is cancelled instead of being handed
        // to it. Otherwise a canceller is supplied in case running it fails.
        if (processor.released) {
            request.cancel()
        } else {
            processor.submit(ProcessorTask(25, processor, request), RequestCanceller(request, 0))
        }
        for (entry in (state as EdgeMap).entries) {
            linkOutputEdge(inputEdge, entry)
            (entry.value as StreamEdge).addInvalidatedListener(EdgeInvalidationTask(this, inputEdge, entry, 21))
        }
        val edges = state as EdgeMap
        val closer = EdgeCloser(edges, 3)
        inputEdge.closeListeners.add(closer)
        return state as EdgeMap
    }

    /**
     * The first result wins: compareAndSet stores the error map only while the reference is null,
     * and the loop repeats only if the set failed yet the value is still null. The latch is
     * counted down even if building the map throws, so the waiter is released.
     */
    override fun onError(message: String?) {
        val result = state as AtomicReference<Any?>?
        try {
            val map = MapBuilders.mapOfEntries(KeyValue("event", "error"),
                KeyValue("message", message ?: "failed"))
            while (!result!!.compareAndSet(null, map) && result.get() == null) {
            }
        } catch (th: Throwable) {
        }
        (link as CountDownLatch).countDown()
    }

    /**
     * Stores bytes for an in-range index, sums every entry, and reports index + 1 as the completed
     * count. For example, [100, 200, 0] with index 1 and 250 becomes [100, 250, 0], reporting 2
     * completed and 350 total. An out-of-range index is still reported; any exception is
     * swallowed.
     */
    override fun onFileCompleted(index: Int, bytes: Long) {
        val progress = value as AtomicLongArray?
        val listener = callback as TransferProgress?
        try {
            if (index >= 0 && index < progress!!.length()) {
                progress.set(index, bytes)
            }
            val completed = index + 1
            val length = progress!!.length()
            var total = 0L
            for (idx in 0 until length) {
                total += progress.get(idx)
            }
            listener!!.update(completed, total, false)
        } catch (th: Throwable) {
        }
    }

    /**
     * The message, or an empty string for null, is stored before the countdown, so the waiting
     * thread reads it after the latch opens.
     */
    override fun onFinish(message: String?) {
        val result = link as AtomicReference<String?>?
        val latch = state as CountDownLatch?
        try {
            result!!.set(message ?: "")
            latch!!.countDown()
        } catch (th: Throwable) {
        }
    }

    /**
     * Same totalling as onFileCompleted, but it reports the raw index rather than index + 1.
     */
    override fun onProgress(index: Int, bytes: Long) {
        val progress = value as AtomicLongArray?
        val listener = callback as TransferProgress?
        try {
            if (index >= 0 && index < progress!!.length()) {
                progress.set(index, bytes)
            }
            val length = progress!!.length()
            var total = 0L
            for (idx in 0 until length) {
                total += progress.get(idx)
            }
            listener!!.update(index, total, false)
        } catch (th: Throwable) {
        }
    }

    /**
     * A null result stores nothing, but the latch is still counted down so the waiting thread does
     * not block forever.
     */
    override fun onResult(result: ConnectionTestResult?) {
        val outcome = state as AtomicReference<Any?>?
        val handler = callback as BoxService?
        if (result != null) {
            try {
                val map = BoxService.testResultToMap(handler!!, result)
                while (!outcome!!.compareAndSet(null, map) && outcome.get() == null) {
                }
            } catch (th: Throwable) {
            }
        }
        (link as CountDownLatch).countDown()
    }

    /**
     * Appends each non-null stage as a map to the shared queue; conversion or null-slot errors are
     * swallowed.
     */
    override fun onStage(stage: ConnectionTestStage?) {
        val stages = value as ConcurrentLinkedQueue<Any?>?
        val handler = callback as BoxService?
        if (stage != null) {
            try {
                stages!!.add(BoxService.testStageToMap(handler!!, stage))
            } catch (th: Throwable) {
            }
        }
    }

    /**
     * Kind 10 runs once the recording session's audio future is done: a failed audio source fails
     * the completer, a ready one lets the completer task hand the session on.
     */
    override fun run() {
        val session = state as RecordingSession
        val completer = value as FutureCompleter
        val settings = link as AudioSettings
        try {
            session.audioFuture.get()
            CoreUtil.logDebug("Recorder", "Audio source ready: ${settings.sampleRate} Hz, ${settings.channelCount} channels")
            (callback as CompleterTask).run()
        } catch (e: java.util.concurrent.ExecutionException) {
            completer.setException(e.cause ?: e)
        } catch (e: Throwable) {
            completer.setException(e)
        }
    }

    override fun onOutputConfigUpdate(config: EncoderConfig) {
        (state as RecorderCore).audioOutputConfig = config
    }

    /**
     * Only kind 7 prints its slots as request fields; every other kind uses the default Object
     * text.
     */
    override fun toString(): String {
        if (kind != 7) {
            return super.toString()
        }
        return "ExecuteAppFunctionRequest(functionMetadata.packageName=" + value as String? + ", functionMetadata.id=" + callback as String? + ", functionParameters=" + link as AppFunctionData? + ", activityId=" + state as AppFunctionActivityId? + ")"
    }

    /**
     * General constructor filling value, callback, link, then state in argument order.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        value = first
        callback = second
        link = third
        state = fourth
    }

    // Same slots as above, but the first argument goes to state.
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int, swapped: Boolean) {
        this.kind = kind
        state = first
        value = second
        callback = third
        link = fourth
    }

    /**
     * Leaves all four slots null, for roles that need no collaborators.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Kind 9: value gets an empty set, callback a loader shim and link a task queue, so
     * libraryFile's cast succeeds.
     */
    constructor() {
        kind = 9
        val shim = LoaderShim(24)
        val queue = object : TaskQueueRef {}
        value = HashSet<Any?>()
        callback = shim
        link = queue
    }

    /**
     * Kind 2 is a message channel: the messenger goes in callback, the channel name in value, the
     * codec in link and the optional task queue in state.
     */
    constructor(messenger: BinaryLink?, channel: String?, codec: PayloadCodec?, taskQueue: TaskQueueRef?) {
        kind = 2
        callback = messenger
        value = channel
        link = codec
        state = taskQueue
    }

    constructor(input: StageInput, context: StageContext, options: StageOptions, table: CallTable<*>) {
        kind = 5
        value = input
        callback = context
        link = options
        state = table
    }

    /**
     * Kind 13 leaves state empty until transform fills it with the output edge map.
     */
    constructor(camera: CameraHandle?, processor: RenderProcessor?, tag: String?) {
        kind = 13
        link = camera
        callback = processor
        this.processor = processor
        value = tag
    }

    /**
     * Kind 4: state is a buffered flow that runs a SuspendTask bound to this instance, using the
     * SUSPEND overflow policy.
     */
    constructor(source: PrimarySource, secondary: SecondarySource, handle: Element) {
        kind = 4
        value = source
        callback = secondary
        link = handle
        val task = SuspendTask(this, null, 5)
        val policy = OverflowPolicy.SUSPEND
        val context = EmptyContext.INSTANCE
        state = BufferedFlow(task, context, -2, policy)
    }

    /**
     * Kind 6 creates its own lock and completion signal, so runIfNeeded initialises each instance
     * at most once.
     */
    constructor(store: PreferenceStore?, tasks: List<*>?) {
        kind = 6
        link = store
        value = RunLock()
        callback = CompletionSignal()
        state = CollectionHelpers.toListCopy(tasks)
    }

    constructor(text: String?, parts: Array<String>?, label: String?, responder: QueryCallback?) {
        kind = 15
        value = text
        link = parts
        callback = label
        state = responder
    }

    /** Logs one formatted line of a native-library search. */
    fun logFormatted(format: String, args: Array<Any?>) {
        android.util.Log.d("ProcessorNode", String.format(format, *args))
    }
}
