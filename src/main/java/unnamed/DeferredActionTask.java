/*
 * Packs one of many small deferred actions into a Runnable so it can be handed to an executor or
 * handler and run later. A constructor records an integer kind plus up to three untyped arguments.
 * run() switches on that kind, casts the three fields back to the types that branch expects and
 * performs the action once. The branches cover audio and video encoder setup, camera and lifecycle
 * registration, editor callbacks, plugin method calls, timed work with a watchdog, and choosing a
 * node to share with.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk;
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;

import com.zallabex.lxbox.R;
import com.zallabex.lxbox.vpn.TaildropShareActivity;

import io.github.rosemoe.sora.lang.analysis.StyleUpdateRange;
import io.github.rosemoe.sora.lang.styling.Styles;
import io.github.rosemoe.sora.text.TextRange;
import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.EditorSearcher;
import io.github.rosemoe.sora.widget.EditorStyleDelegate;
import io.github.rosemoe.sora.widget.layout.WordwrapLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeferredActionTask implements Runnable {
    /**
     * Kind comes from the last argument. The Publisher goes to first, the Clip to second and the
     * fourth argument to third, which is the layout that branches 4 and 5 read.
     */
    public DeferredActionTask(Publisher chunkedSubscription, Clips subscriberOptions, Clip chunkedRequest, Object onInsert, int kind) {
        this.kind = kind;
        this.first = chunkedSubscription;
        this.second = chunkedRequest;
        this.third = onInsert;
    }
    /**
     * General form: the caller must pair each kind with arguments whose types match the casts in
     * that branch of run(), or run() throws a ClassCastException when it reaches the cast.
     */
    public DeferredActionTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
    @Override
    public final void run() {
        // Kind values 0 to 24 each have a case, so only values outside that range, negative or
        // larger, reach the default branch.
        int i = kind;
        Object obj = null;
        switch (i) {
            default:
                // The default branch hands the three arguments to WordwrapLayout.b unchanged.
                WordwrapLayout.b((WordwrapLayout) this.first, (CodeEditor) this.second, (ArrayList) this.third);
                return;
            case 1: {
                AudioSourceHolder audioSourceHolder = (AudioSourceHolder) this.first;
                Executor executor = (Executor) this.second;
                CallTable onSilencedCallback = (CallTable) this.third;
                // The registration only takes effect while the holder's decoded state is 0. In
                // states 1 or 2 a warning is logged and the previous executor and callback stay in
                // place, and any other state is ignored without a log.
                int state = AudioStateReader.getState(audioSourceHolder.state);
                if (state == 0) {
                    audioSourceHolder.executor = executor;
                    audioSourceHolder.callback = onSilencedCallback;
                    return;
                } else {
                    if (state == 1 || state == 2) {
                        Logger.warn("The audio recording callback must be registered before the audio source is started.");
                        return;
                    }
                    return;
                }
            }
            case 2: {
                ScopeTracker async = (ScopeTracker) this.first;
                String str = (String) this.second;
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.third;
                Object outcome;
                // The call's outcome is captured either as Done or as a Failure wrapping the
                // thrown error, so an exception from invokeMethod is logged here instead of
                // escaping run() into the executor.
                try {
                    async.invokeMethod("automationAction", MapUtils.of(new KeyValue("name", str), new KeyValue("args", linkedHashMap)), null);
                    outcome = Done.INSTANCE;
                } catch (Throwable failure) {
                    outcome = new Failure(failure);
                }
                // exceptionOrNull yields null for the Done outcome, which ends the branch without
                // logging.
                Throwable th = BoxedResult.exceptionOrNull(outcome);
                if (th == null) {
                    return;
                }
                Log.e("VpnPlugin", "[automation] invokeMethod(automationAction) failed", th);
                return;
            }
            case 4: {
                Publisher chunkedSubscription = (Publisher) this.first;
                Clip options = (Clip) this.second;
                Consumer subscriber = (Consumer) this.third;
                // This branch and the next key the subscription by the id derived from the Clip,
                // not by the Clip object itself; this one subscribes a Consumer, and the next
                // attaches a BoxBootHelper.
                chunkedSubscription.subscribe(Clips.idOf(options), subscriber);
                return;
            }
            case 5: {
                Publisher subscribable = (Publisher)  this.first;
                Clip subscriberOptions = (Clip)  this.second;
                BoxBootHelper subscriber = (BoxBootHelper)  this.third;
                subscribable.attach(Clips.idOf(subscriberOptions), subscriber);
                return;
            }
            case 6: {
                ArrayList items = (ArrayList) this.first;
                Payload cameraInternal = (Payload) this.second;
                String cameraId = (String) this.third;
                try {

                    // Linear search for the first camera whose id matches cameraId under
                    // equalsNullable. If none matches, obj stays null and nothing is delivered.
                    for (Object item : items) {
                        if (AppLog.equalsNullable(((CameraInfo) item).id(), cameraId)) {
                            obj = item;
                            break;
                        }
                    }
                    CameraInfo camera = (CameraInfo) obj;
                    if (camera != null) {
                        Receiver cameraInternalObserver
                                = camera.owner();
                        // The payload reaches only the matching camera's owner, and only when that
                        // owner is non-null.
                        if (cameraInternalObserver != null) cameraInternalObserver.receive(cameraInternal);

                    }

                } catch (IllegalArgumentException unused) {

                }
                return;
            }
            case 7:
                CodeEditor.b((CodeEditor) this.first, (CharSequence) this.second, (TextRange) this.third);
                return;
            case 8: {
                Lifecycle mLifecycleFragment = (Lifecycle) this.first;
                CameraSelector mapping = (CameraSelector) this.second;
                Completer completer = (Completer) this.third;

                try {
                    // On success the completer is completed with null. A RuntimeException from
                    // register goes to the completer instead of being thrown, so the waiting
                    // future fails with that exception. Branch 10 repeats this for Lifecycle2.
                    mLifecycleFragment.registry.register(mapping);
                    completer.set(null);
                } catch (RuntimeException exception) {
                    completer.setException(exception);
                }

                return;
            }
            case 10: {
                Lifecycle2 mLifecycleFragment = (Lifecycle2) this.first;
                CameraSelector mapping = (CameraSelector) this.second;
                Completer completer = (Completer) this.third;

                try {
                    mLifecycleFragment.registry.register(mapping);
                    completer.set(null);
                } catch (RuntimeException exception) {
                    completer.setException(exception);
                }

                return;
            }
            case 9: {
                Lifecycle mLifecycleFragment = (Lifecycle) this.first;
                Runnable addedRunnable = (Runnable) this.second;
                Runnable removedRunnable = (Runnable) this.third;
                // active is read at run time, not at construction, so exactly one of the two
                // runnables runs, chosen by the lifecycle's state when the task executes. Branch
                // 11 does the same for Lifecycle2.
                if (mLifecycleFragment.active) {
                    addedRunnable.run();
                } else {
                    removedRunnable.run();
                }
                return;
            }
            case 11: {
                Lifecycle2 mLifecycleFragment = (Lifecycle2) this.first;
                Runnable addedRunnable = (Runnable) this.second;
                Runnable removedRunnable = (Runnable) this.third;
                if (mLifecycleFragment.active) {
                    addedRunnable.run();
                } else {
                    removedRunnable.run();
                }
                return;
            }
            case 12:
                EditorSearcher.c((EditorSearcher) this.first, (Exception) this.second, (ProgressDialog) this.third);
                return;
            case 13:
                EditorStyleDelegate.d((Runnable) this.first, (CodeEditor) this.second, (Styles) this.third);
                return;
            case 14:
                EditorStyleDelegate.c((CodeEditor) this.first, (Styles) this.second, (StyleUpdateRange) this.third);
                return;
            case 15: {
                // The throwable sits in first and the emitter in second because the kind-15
                // constructor stores them that way.
                Emitter eventCallback = (Emitter) this.second;
                String au = (String) this.third;
                Throwable error = (Throwable) this.first;
                eventCallback.emit(new FailedEvent(au, error));

                return;
            }

            case 3: {
                AudioStream audioDeviceInfo = (AudioStream) this.first;
                AudioCallback audioRecordingCallback = (AudioCallback) this.second;
                Listener spatializerStateChangedListener = (Listener) this.third;
                AudioStreamImpl audioStreamImpl = audioDeviceInfo.impl;
                // checkState is given the message and the negated started flag, so the callback is
                // meant to be replaced only on a stream that has not started.
                FutureChecks.checkState("AudioStream can not be started when setCallback.", !audioStreamImpl.started.get());
                audioStreamImpl.reset();
                audioStreamImpl.callback = audioRecordingCallback;
                audioStreamImpl.listener = spatializerStateChangedListener;
                // Routing callbacks are only handled on API 29 and above. Below that, the callback
                // and listener are stored but nothing is registered with the context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    RoutingCallback routingCallback = audioStreamImpl.routingCallback;
                    // Any earlier routing callback is unregistered before registering again. The
                    // same instance is reused because the field is only created when it is null,
                    // so repeated calls keep a single registration per stream.
                    if (routingCallback != null) {
                        Packages.removeRoutingCallback(audioStreamImpl.context, routingCallback);
                    }
                    if (audioStreamImpl.routingCallback == null) {
                        audioStreamImpl.routingCallback = new RoutingCallback(audioStreamImpl);
                    }
                    Packages.addRoutingCallback(audioStreamImpl.context, spatializerStateChangedListener, audioStreamImpl.routingCallback);
                    return;
                }
                return;
            }
            case 16: {
                CodecSession af = (CodecSession) this.first;
                ArrayList nk = (ArrayList) this.second;
                Runnable handlerThread = (Runnable) this.third;
                // Stopping and flushing are skipped entirely when the session state is 8; the
                // runnable and the state handling below still run.
                int state2 = af.state;
                if (state2 != 8) {
                    // This only logs; the returned buffers in nk are not touched here.
                    if (!nk.isEmpty()) {
                        AppLog.logDebug(af.tag, "encoded data and input buffers are returned");
                    }
                    // Surface-input codecs that are not released, on devices without the
                    // StopCodecAfterSurfaceRemovalCrashMediaServerQuirk, are either stopped or
                    // only flushed depending on doStop, and flushed is set after either call. All
                    // other codecs are stopped and leave flushed unchanged.
                    if ((af.codec instanceof SurfaceCodec) && !af.released && QuirkRegistry.instance.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class) == null) {
                        if (af.doStop) {
                            AppLog.logDebug(af.tag, "mMediaCodec.stop()");
                            af.mediaCodec.stop();
                        } else {
                            AppLog.logDebug(af.tag, "mMediaCodec.flush()");
                            af.mediaCodec.flush();
                        }
                        af.flushed = true;
                    } else {
                        AppLog.logDebug(af.tag, "mMediaCodec.stop()");
                        af.mediaCodec.stop();
                    }
                }

                // The supplied runnable runs before the state is read again, so the follow-up
                // below depends on the state it leaves behind.
                handlerThread.run();
                int i2 = af.state;
                // If the state read after the runnable is 7, the session finishes and the rest is
                // skipped. Otherwise the codec is reset unless the path above flushed it, and the
                // state becomes 1. Prior states 5 and 6 both notify the end, and 6 also closes.
                if (i2 == 7) {
                    af.finish();
                    return;
                }
                if (!af.flushed) {
                    af.reset();
                }
                af.setState(1);
                if (i2 == 5 || i2 == 6) {
                    af.notifyEnd();
                    if (i2 == 6) {
                        af.close();
                        return;
                    }
                    return;
                }
                return;
            }
            case 17: {
                Broadcaster cameraEventCallbacks = (Broadcaster) this.first;
                StateListener stateCallback = (StateListener) this.second;
                Executor executor2 = (Executor) this.third;
                // The listener is stored with its executor and then immediately sent the current
                // activeState on that executor. A newly added listener therefore learns the state
                // without waiting for the next change.
                cameraEventCallbacks.listeners.put(stateCallback, executor2);
                executor2.execute(new Notifier(5, stateCallback, cameraEventCallbacks.activeState));
                return;
            }
            case 18: {
                Stoppable af2 = (Stoppable) this.first;
                Executor executor2 = (Executor) this.second;
                Emitter eventCallback2 = (Emitter) this.third;
                CodecSession afVar2 = af2.session;
                // The event is posted only while the session state is not 8.
                if (afVar2.state != 8) {
                    try {
                        // A null callback throws NullPointerException here, and the catch below
                        // does not handle it. Only a rejected post is logged and swallowed.
                        Objects.requireNonNull(eventCallback2);
                        executor2.execute(new EmitTask(eventCallback2, 1));
                        return;
                    } catch (RejectedExecutionException e2) {
                        AppLog.logErrorWithThrowable(afVar2.tag, "Unable to post to the supplied executor.", e2);
                        return;
                    }
                }
                return;
            }
            case 19: {
                RetryState recorder2 = (RetryState) this.first;
                SurfaceRequest surfaceRequest = (SurfaceRequest) this.second;
                SurfaceEncoder requestSurfaceEncoder = (SurfaceEncoder) this.third;
                // A request that has already been completed is not reconfigured; it falls through
                // to the warning below.
                boolean isServiced = surfaceRequest.completer.future.isDone();
                if (!isServiced) {
                    VideoEncoderSession videoEncoderSession = recorder2.owner.encoderSession;
                    int i3 = AudioStateReader.getState(videoEncoderSession.state);
                    boolean ignore = false;
                    // With the current session in state 1 or 3, the request is ignored only if
                    // that session already holds this same request and the owner has no persistent
                    // recording. States 0, 2 and 4 never ignore it, and any other state throws
                    // IllegalStateException.
                    if (i3 == 1 || i3 == 3) {
                        ignore = videoEncoderSession.request == surfaceRequest && !recorder2.owner.hasPersistentRecording();
                    } else if (i3 != 0 && i3 != 2 && i3 != 4) {
                        throw new IllegalStateException("State " + StateNames.describe(videoEncoderSession.state) + " is not handled");
                    }
                    if (!ignore) {
                        // A new VideoEncoderSession is built from the recorder's executors and
                        // encoder factory. It replaces the current session further down.
                        Recorder videoOutput = recorder2.owner;
                        Unreachable cc = videoOutput.unreachable;

                        Listener f5 = videoOutput.listener;
                        Executor cameraExecutor = videoOutput.executor;
                        VideoEncoderSession videoEncoderSession2 = new VideoEncoderSession(cc, f5, cameraExecutor);
                        SurfaceSourceFactory surfaceEncoderFactory = (SurfaceSourceFactory) Recorder.unwrap(videoOutput.encoderFactory);
                        CameraSelector currentCameraSelector = surfaceRequest.cameraSelector;
                        StreamInfoResult streamInfo = StreamInfos.create(videoOutput.videoSettings, currentCameraSelector, surfaceEncoderFactory);
                        SurfaceSource surfaceEncoderCallback = surfaceEncoderFactory.surfaceSource;
                        Size surfaceSize = surfaceRequest.size;
                        Range<Integer> frameRate = surfaceRequest.frameRate;
                        // These getClass() calls act as null checks. Each throws
                        // NullPointerException if its value is null, before any builder is filled.
                        requestSurfaceEncoder.getClass();
                        surfaceEncoderCallback.getClass();
                        surfaceSize.getClass();
                        frameRate.getClass();
                        ConfigProvider videoConfigProvider;
                        DynamicRange dynamicRange;

                        // When the stream info carries a dynamic range, a ConfigBuilder is filled
                        // with it. Otherwise DefaultConfigProvider is built without one. Either
                        // way, get() produces the VideoConfig.
                        if ((dynamicRange = streamInfo.dynamicRange) != null) {
                            String mime = streamInfo.mimeType;
                            requestSurfaceEncoder.getClass();
                            surfaceEncoderCallback.getClass();
                            surfaceSize.getClass();
                            dynamicRange.getClass();
                            currentCameraSelector.getClass();
                            frameRate.getClass();
                            ConfigBuilder builder = new ConfigBuilder();
                            videoConfigProvider = builder;
                            builder.mimeType = mime;
                            builder.encoder = requestSurfaceEncoder;
                            builder.surfaceSource = surfaceEncoderCallback;
                            builder.size = surfaceSize;
                            builder.dynamicRange = dynamicRange;
                            builder.cameraSelector = currentCameraSelector;
                            builder.frameRate = frameRate;
                        } else {
                            videoConfigProvider = new DefaultConfigProvider(streamInfo.mimeType, requestSurfaceEncoder, surfaceEncoderCallback, surfaceSize, currentCameraSelector, frameRate);
                        }
                        VideoConfig videoConfig = (VideoConfig) videoConfigProvider.get();

                        boolean enableDataSpaceOverride = videoOutput.useDefaultDataSpace;
                        // The data space is replaced only when all three conditions hold: the
                        // config uses the default data space, the recorder enables the override,
                        // and the MediaCodecDefaultDataSpaceQuirk is present. The copy keeps every
                        // other field and sets dataSpace last, so the override replaces the copied
                        // value.
                        if (AppLog.equalsNullable(videoConfig.dataSpace, DataSpaces.defaultDataSpace)) {
                            MediaCodecDefaultDataSpaceQuirk quirk = (MediaCodecDefaultDataSpaceQuirk) QuirkRegistry.instance.get(MediaCodecDefaultDataSpaceQuirk.class);
                            if (enableDataSpaceOverride && quirk != null) {
                                DataSpaces newDataSpace = DataSpaces.override;
                                VideoConfigBuilder videoConfigBuilder = new VideoConfigBuilder();
                                videoConfigBuilder.profile = videoConfig.profile;
                                videoConfigBuilder.level = videoConfig.level;
                                videoConfigBuilder.width = videoConfig.width;
                                videoConfigBuilder.height = videoConfig.height;
                                videoConfigBuilder.bitrate = videoConfig.bitrate;
                                videoConfigBuilder.dataSpace = videoConfig.dataSpace;
                                videoConfigBuilder.frameRate = videoConfig.frameRate;
                                videoConfigBuilder.colorFormat = videoConfig.colorFormat;
                                videoConfigBuilder.hdr = videoConfig.hdr;
                                videoConfigBuilder.extra = videoConfig.extra;
                                videoConfigBuilder.dataSpace = newDataSpace;
                                videoConfig = videoConfigBuilder.build();
                            }
                        }
                        // The config, overridden or not, is stored on the recorder before
                        // configure runs.
                        videoOutput.videoConfig = videoConfig;
                        ResultFuture future;
                        // Configuring is allowed only from state 0. Otherwise the returned future
                        // fails with an IllegalStateException naming the current state, and no
                        // completers are created.
                        if (AudioStateReader.getState(videoEncoderSession2.state) != 0) {
                            String state3 = StateNames.describe(videoEncoderSession2.state);
                            future = new FailedFuture(new IllegalStateException("configure() shouldn't be called in ".concat(state3)), 1);
                        } else {
                            // The state is set to 2 and the request recorded before the futures
                            // and the configure task are created.
                            videoEncoderSession2.state = 2;
                            videoEncoderSession2.request = surfaceRequest;
                            AppLog.logDebug("VideoEncoderSession", "Create VideoEncoderSession: " + videoEncoderSession2);
                            // Each completer gets a fallback and a CompleterFuture bound to it.
                            // The session keeps both the completer and its future, one pair for
                            // release and one for ready-to-release. An exception while attaching
                            // the completer fails that future instead of escaping.
                            Completer finalCompleter = new Completer();
                            finalCompleter.fallback = new SetOnceFuture();
                            CompleterFuture finalFuture = new CompleterFuture(finalCompleter);
                            finalCompleter.pendingFuture = finalFuture;
                            finalCompleter.tag = AudioStateReader.class;
                            try {
                                videoEncoderSession2.releasedCompleter = finalCompleter;
                                finalCompleter.tag = "ReleasedFuture " + videoEncoderSession2;
                            } catch (Exception e3) {
                                finalFuture.fail(e3);
                            }
                            videoEncoderSession2.releasedFuture = finalFuture;

                            Completer finalCompleter1 = new Completer();
                            finalCompleter1.fallback = new SetOnceFuture();
                            CompleterFuture finalFuture3 = new CompleterFuture(finalCompleter1);
                            finalCompleter1.pendingFuture = finalFuture3;
                            finalCompleter1.tag = AudioStateReader.class;
                            try {
                                videoEncoderSession2.readyToReleaseCompleter = finalCompleter1;
                                finalCompleter1.tag = "ReadyToReleaseFuture " + videoEncoderSession2;
                            } catch (Exception e5) {
                                finalFuture3.fail(e5);
                            }
                            videoEncoderSession2.readyToReleaseFuture = finalFuture3;

                            // The configure work runs through ConfigureTask, and SessionCallback
                            // is attached on the session's executor. The listenable form of that
                            // future is what the recorder waits on.
                            CompleterFuture f11 = FutureChecks.create(new ConfigureTask(videoEncoderSession2, surfaceRequest, videoConfig));
                            ClassKeys.addCallback(f11, new SessionCallback(videoEncoderSession2, 20), videoEncoderSession2.executor);
                            future = ClassKeys.toListenable(f11);
                        }

                        videoOutput = recorder2.owner;
                        // The new session replaces the recorder's current one before configuring
                        // completes. CallTable then reacts to the future on the recorder's
                        // listener executor.
                        videoOutput.encoderSession = videoEncoderSession2;
                        ClassKeys.addCallback(future, new CallTable(recorder2, videoEncoderSession2, 20, false), videoOutput.listener);
                        return;
                    }
                }
                // Reached when the request was already serviced or matched the ignore rule above.
                // The request is left as it is, and only a warning is logged.
                AppLog.logWarning("Recorder", "Ignore the SurfaceRequest " + surfaceRequest + " isServiced: " + surfaceRequest.completer.future.isDone() + " VideoEncoderSession: " + recorder2.owner.encoderSession + " has been configured with a persistent in-progress recording.");
                return;
            }
            case 0: {
                Subscriber mSubscriber = (Subscriber) this.second;
                List result = (List) this.third;
                Throwable e = (Throwable) this.first;
                // A non-null error takes precedence: the result list is delivered only when first
                // holds null.
                if (e != null) {
                    mSubscriber.observer.onError(e);
                } else {
                    mSubscriber.observer.onResult(result);
                }
                return;
            }
            case 20: {
                Registry observer = (Registry) this.first;
                BlockingTask runnable = (BlockingTask) this.second;
                String phase = (String) this.third;
                // Elapsed time is measured with nanoTime and converted to whole milliseconds by
                // dividing by 1,000,000.
                long start = System.nanoTime();
                ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) observer.sink;
                String scope = (String) observer.target;
                MessageCallback record = (MessageCallback) observer.collector;
                // A watchdog is scheduled to fire after 3000 ms. If perform() returns sooner, the
                // watchdog is cancelled without interrupting, so it only runs for work that
                // overruns.
                Future future2 = scheduler.schedule(new TimeoutWatchdog(3, observer, phase), 3000L, TimeUnit.MILLISECONDS);
                try {
                    // A throw from perform() is reported through the queue, and any error from the
                    // reporter itself is dropped. The watchdog cancel and the timing check still
                    // run on both paths.
                    runnable.perform();
                } catch (Throwable cause) {
                    try {
                        ((ErrorReporter) observer.queue).report(phase, cause);
                    } catch (Throwable th2) {
                    }
                    future2.cancel(false);
                    // Slow completions are recorded after the fact. For example, a perform()
                    // taking 3200 ms yields "scope: phase returned after 3200ms", while 2999 ms
                    // records nothing. Errors from the record callback are ignored.
                    long dur = (System.nanoTime() - start) / 1000000;
                    if (dur >= 3000) {
                        try {

                            StringBuilder sb = new StringBuilder();
                            sb.append(scope);
                            sb.append(": ");
                            sb.append(phase);
                            sb.append(" returned after ");
                            sb.append(dur);
                            sb.append("ms");
                            record.invoke(sb.toString());


                        } catch (Throwable th3) {
                        }
                    }
                    return;
                }
                // The same timing check applies on the success path, with the 3000 ms threshold
                // matching the watchdog delay.
                future2.cancel(false);
                long dur = (System.nanoTime() - start) / 1000000;
                if (dur >= 3000) {
                    try {
                        StringBuilder sb = new StringBuilder();
                        sb.append(scope);
                        sb.append(": ");
                        sb.append(phase);
                        sb.append(" returned after ");
                        sb.append(dur);
                        sb.append("ms");
                        record.invoke(sb.toString());
                        return;
                    } catch (Throwable th) {
                        return;
                    }
                }
                return;
            }
            case 21: {
                ProcessorNodeHandler nodeEndpoints = (ProcessorNodeHandler) this.first;
                Disposable child = (Disposable) this.second;
                Map.Entry stream = (Map.Entry) this.third;
                // The child and the map entry are passed straight to linkOutputEdge.
                nodeEndpoints.linkOutputEdge(child, stream);
                return;
            }
            case 22: {
                TaildropShareActivity taildropShareActivity = (TaildropShareActivity) this.first;
                // Nodes arrive in third and the selected tags in second, the order the kind-22
                // constructor uses.
                Iterable<Map> nodes = (List<Map>) this.third;
                Set<String> selected = (Set<String>) this.second;
                // Nothing is shown once the activity is finishing.
                if (taildropShareActivity.isFinishing()) {
                    return;
                }
                // A null node list is treated as empty, which leads to the taildrop_need_vpn
                // message.
                if (nodes == null) {
                    nodes = (Iterable<Map>) EmptyListHolder.INSTANCE;
                }
                ArrayList runningOnly = new ArrayList();
                // First keeps only nodes whose backend_state equals "Running". Then it drops those
                // whose tag, taken as a string with null read as "", is already in selected.
                for (Object next : nodes) {
                    if (AppLog.equalsNullable(((Map) next).get("backend_state"), "Running")) {
                        runningOnly.add(next);
                    }
                }
                ArrayList eligible = new ArrayList();
                for (Object next2 : runningOnly) {
                    Object o = ((Map) next2).get("tag");
                    if (!selected.contains(String.valueOf(o != null ? o : ""))) {
                        eligible.add(next2);
                    }
                }
                // No running nodes gives taildrop_need_vpn, and running nodes that are all
                // selected give taildrop_off_all. One eligible node is shown directly, and several
                // open a chooser. For example, three nodes, two of them running with one tagged
                // "a" and "a" in selected, leave one eligible node, which is shown without a
                // dialog.
                if (runningOnly.isEmpty() || !eligible.isEmpty()) {
                    if (eligible.isEmpty()) {
                        taildropShareActivity.showMessage(ResourceUtils.getString(taildropShareActivity, R.string.taildrop_need_vpn));
                        return;
                    }
                    if (eligible.size() == 1) {
                        taildropShareActivity.showNode((Map) ListFunctions.single(eligible));
                        return;
                    }
                    List<Map> list2 = eligible;
                    // Dialog items are the tags in eligible order, with a null tag shown as an
                    // empty string, so item positions line up with the eligible list passed to the
                    // ChoiceListener.
                    ArrayList tags = new ArrayList(CollectionUtilsKt.collectionSizeOrDefault(list2, 10));
                    for (Map m : list2) {
                        Object t = m.get("tag");
                        if (t == null) {
                            t = "";
                        }
                        tags.add(String.valueOf(t));
                    }
                    taildropShareActivity.createDialog().setTitle(ResourceUtils.getString(taildropShareActivity, R.string.taildrop_choose_node)).setItems((CharSequence[]) tags.toArray(new String[0]), new ChoiceListener(1, taildropShareActivity, eligible)).show();
                    return;
                }
                taildropShareActivity.showMessage(ResourceUtils.getString(taildropShareActivity, R.string.taildrop_off_all));
                return;
            }
            case 23: {
                AtomicBoolean cancelUpdate = (AtomicBoolean) this.first;
                SurfaceState stateClass = (SurfaceState) this.second;
                SurfaceEntry taskToUse = (SurfaceEntry) this.third;
                // checkState is given the message and the main-thread test, so this branch is
                // meant to run only on the main thread.
                FutureChecks.checkState("Surface update cancellation should only occur on main thread.", Dispatcher.isMainThread());
                // The cancellation flag is set first. The entry is then removed from both the
                // owner's surface list and the pending list.
                cancelUpdate.set(true);
                ((ArrayList) stateClass.owner.surfaces).remove(taskToUse);
                stateClass.pending.remove(taskToUse);
                return;
            }
            case 24: {
                ScopeTracker sc = (ScopeTracker) this.first;
                String ssid = (String) this.second;
                String bssid = (String) this.third;
                // Reports the seen network's ssid and bssid to the onWifiSeen method. Unlike
                // branch 2, a failure here is not caught.
                sc.invokeMethod("onWifiSeen", MapUtils.of(new KeyValue("ssid", ssid), new KeyValue("bssid", bssid)), null);
                return;
            }
        }
    }
    /**
     * Fixes kind 8, for registering a CameraSelector on a Lifecycle and settling the completer.
     * The next constructor does the same with kind 10 for Lifecycle2.
     */
    public DeferredActionTask(Lifecycle lifecycle, CameraSelector mapping, Completer completer) {
        kind = 8;
        this.first = lifecycle;
        this.second = mapping;
        this.third = completer;
    }
    public DeferredActionTask(Lifecycle2 mLifecycleFragment, CameraSelector mapping, Completer completer) {
        kind = 10;
        this.first = mLifecycleFragment;
        this.second = mapping;
        this.third = completer;
    }
    /**
     * Fixes kind 15 and stores the error in first, the emitter in second and au in third.
     */
    public DeferredActionTask(Emitter eventCallback, int s, String au, Throwable error) {
        kind = 15;
        this.second = eventCallback;
        this.third = au;
        this.first = error;
    }
    /**
     * Fixes kind 22, keeping the nodes in third and the selected set in second, as that branch
     * reads them.
     */
    public DeferredActionTask(TaildropShareActivity act, List nodes, Set selected) {
        kind = 22;
        this.first = act;
        this.third = nodes;
        this.second = selected;
    }
    /**
     * Selects the branch of run(); it is set once per task.
     */
    public final int kind;
    /**
     * Untyped slots whose meaning depends on kind; each branch casts them to its own types.
     */
    public final Object first;
    public final Object third;
    public final Object second;
}
