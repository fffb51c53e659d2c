/*
 * Runs one of 29 unrelated jobs chosen by an integer tag, so a single Runnable type can be posted
 * to executors and handlers across the app. Each constructor call fixes a tag, an owner and a
 * payload. run() casts owner and payload to the types its branch expects and then does the work,
 * so a tag paired with objects of the wrong type fails with ClassCastException when run, not when
 * built. The jobs cover audio-source state, background engine start, service result delivery,
 * notification reshow, camera and GL surface setup, and editor callbacks. Instances share no
 * state; all state lives in the owners.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.zallabex.lxbox.R;
import com.zallabex.lxbox.bgupdate.BackgroundUpdateJobService;

import io.github.rosemoe.sora.lang.completion.CompletionPublisher;
import io.github.rosemoe.sora.lang.diagnostic.DiagnosticsContainer;
import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.EditorStyleDelegate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Unit;

/** Shared runnable whose work is chosen by {@code taskType}; owner and payload are cast per task. */
public final class DispatchTask implements Runnable {
    /**
     * Branch selector read by run(); tags 0 to 28 have their own cases, and any other value falls
     * through to the default branch.
     */
    public final int taskType;
    /**
     * Object the job acts on, such as a presenter, holder or processor; its concrete type depends
     * on taskType.
     */
    public final Object owner;
    /**
     * Second argument of the job, cast inside its branch; it may be a completer, callback, error,
     * set or request.
     */
    public final Object payload;

    public DispatchTask(int taskType, Object owner, Object payload) {
        this.taskType = taskType;
        this.owner = owner;
        this.payload = payload;
    }

    /** Stops presence tracking once, shuts down the presenter's executor and thread, then completes. */
    private final void releasePresenter() {
        CameraPresenter presenter = (CameraPresenter) this.owner;
        FutureCompleter completer = (FutureCompleter) this.payload;
        PresenceState state = presenter.state;
        // getAndSet makes the teardown of source, flow and lazy holder happen once; a second call
        // skips straight to the executor and looper shutdown and the completion.
        if (!((AtomicBoolean) state.released).getAndSet(true)) {
            CameraPresenceSource source = (CameraPresenceSource) state.source;
            // running is cleared before the lock is taken. Then current, count and pending are
            // reset together under source.lock, so a reader holding that lock never sees a
            // half-cleared source.
            source.running = false;
            synchronized (source.lock) {
                source.current = null;
                source.count = 0;
                source.pending.clear();
            }
            CameraIdFlow flow = (CameraIdFlow) state.flow;
            Log.i("PipePresenceSrc", "Stopping camera ID flow collection.");
            // compareAndSet lets only the caller that sees active as true cancel the job; if
            // collection never started or was already stopped, nothing is cancelled.
            if (flow.active.compareAndSet(true, false)) {
                CollectionJob job = flow.job;
                if (job != null) {
                    JobUtils.cancel(job);
                }
                flow.job = null;
            }
            // The holder is released only if the lazy value was already created, so teardown never
            // builds it just to close it.
            if (((LazyValue) state.lazyHandle).isInitialized()) {
                ClosableHolder value = (ClosableHolder) ((LazyValue) state.lazyHandle).getValue();
                synchronized (value.lock) {
                    // Releasing an already closed holder is treated as a broken invariant and
                    // throws, which also skips the completer call at the end of this method.
                    if (value.closed) {
                        throw new IllegalStateException("Check failed.");
                    }
                    ((ReleasableComponent) value.ref.current.get()).release();
                    value.closed = true;
                }
            }
        }
        // Thread teardown is skipped when the presenter has no looper. Otherwise a SerialExecutor
        // pool is shut down under its lock, with a check first so it is not shut down twice, and
        // only then is the looper quit.
        if (presenter.looper != null) {
            Executor executor = presenter.executor;
            if (executor instanceof SerialExecutor) {
                SerialExecutor serialExecutor = (SerialExecutor) executor;
                synchronized (serialExecutor.lock) {
                    if (!serialExecutor.pool.isShutdown()) {
                        serialExecutor.pool.shutdown();
                    }
                }
            }
            presenter.looper.quit();
        }
        // When nothing has thrown, the completer is always set with null, even on a repeated
        // release, so waiters learn that the release finished.
        completer.set(null);
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                {
                    // Hands the pending item to the consumer on whichever thread runs this task.
                    PendingItem item = (PendingItem) this.owner;
                    ((ItemConsumer) this.payload).accept(item);
                    return;
                }
            case 1:
                {
                    AudioSourceHolder source = (AudioSourceHolder) this.owner;
                    AudioCallback callback = (AudioCallback) this.payload;
                    // States 0 and 1 accept a new callback, state 2 reports that the source is
                    // released, and any other state is ignored silently. The setter is called only
                    // when the callback actually changes.
                    int state = StateOrdinals.ordinal(source.state);
                    if (state != 0 && state != 1) {
                        if (state == 2) {
                            StateErrors.report("AudioSource is released");
                        }
                    } else if (source.callback != callback) {
                        source.setCallback(callback);
                    }
                    return;
                }
            case 2:
                {
                    AudioSourceHolder source = (AudioSourceHolder) this.owner;
                    // Closes the audio source; every outcome, including a thrown error, goes to
                    // the completer so a waiter always gets a result.
                    FutureCompleter completer = (FutureCompleter) this.payload;
                    try {
                        int state = StateOrdinals.ordinal(source.state);
                        // Only states 0 and 1 are torn down; in any other state the completer is
                        // set at once and nothing changes. Teardown drops the callback, marks the
                        // reader closed, schedules the emitter's release through its own executor,
                        // cleans up and finally moves to state 3.
                        if (state == 0 || state == 1) {
                            source.setCallback(null);
                            source.reader.closed.getAndSet(true);
                            Emitter emitter = source.emitter;
                            // getAndSet keeps EmitterTask 3 from being posted twice when close
                            // runs more than once.
                            if (!emitter.released.getAndSet(true)) {
                                emitter.executor.execute(new EmitterTask(emitter, 3));
                            }
                            source.cleanUp();
                            source.setState(3);
                        }
                        completer.set(null);
                    } catch (Throwable e) {
                        completer.setException(e);
                    }
                    return;
                }
            case 3:
                {
                    AudioSourceHolder source = (AudioSourceHolder) this.owner;
                    CallTable listener = (CallTable) this.payload;
                    // Copies the source's latest amplitude into the recorder state reached through
                    // the listener.
                    double amplitude = source.amplitude;
                    ((RecorderState) listener.recorder).audioAmplitude = amplitude;
                    return;
                }
            case 4:
                {
                    CallTable listener = (CallTable) this.owner;
                    Throwable error = (Throwable) this.payload;
                    // Every error is logged, but only an AudioSourceException reaches the error
                    // consumer; other throwables stop here.
                    AppLog.error("Recorder", "Error occurred after audio source started.", error);
                    if (error instanceof AudioSourceException) {
                        ((DispatchConsumer) listener.errorConsumer).accept(error);
                    }
                    return;
                }
            case 5:
                {
                    BackgroundUpdateJobService service = (BackgroundUpdateJobService) this.owner;
                    PassInitializer params = (PassInitializer) this.payload;
                    // Building the engine may throw; the failure is wrapped so the same result
                    // check below decides between starting the pass and finishing it at once.
                    Object result;
                    try {
                        result = new BgEngine(service.getApplicationContext(), null, new io.flutter.plugin.platform.PlatformViewsController(), true, false);
                    } catch (Throwable e) {
                        result = new FailureWrapper(e);
                    }
                    Throwable error = Result.exceptionOrNull(result);
                    if (error == null) {
                        BgEngine engine = (BgEngine) result;
                        EngineExecutor executor = engine.executor;
                        // The engine is stored on the service before any channel is set up.
                        service.passHandle = engine;
                        ScopeTracker channel = new ScopeTracker(executor.binaryMessenger, "com.zallabex.lxbox/bg_update");
                        Handler mainHandler = BackgroundPassRegistry.mainHandler;
                        Context applicationContext = service.getApplicationContext();
                        ServiceCallback callback = new ServiceCallback(service, 1);
                        Context appContext = applicationContext.getApplicationContext();
                        // The bg_update channel answers through a callback bound to the service
                        // and the application context; the methods channel is handled by a
                        // PassMethodHandler on the same service.
                        channel.setHandler(new TaggedCallback(1, callback, appContext));
                        new ScopeTracker(executor.binaryMessenger, "com.zallabex.lxbox/methods").setHandler(new PassMethodHandler(service, 1));
                        // Publishes the running pass and its bg_update channel in static registry
                        // fields that other code in the process can read.
                        BackgroundPassRegistry.running = true;
                        BackgroundPassRegistry.channel = channel;
                        // finishRunnable is posted to run 540000 ms (nine minutes) after the pass
                        // starts, whether or not the entrypoint has returned.
                        service.mainHandler.postDelayed(service.finishRunnable, 540000L);
                        Log.i("BgUpdate", "background pass started");
                        String library = params.entrypoint.library;
                        // The entrypoint named backgroundUpdateMain in the library given by params
                        // starts last, after the channels and the timeout are in place.
                        executor.runEntrypoint(new Invocation(library, "backgroundUpdateMain"), null);
                    } else {
                        // On failure nothing is registered and finishPass runs at once.
                        Log.e("BgUpdate", "engine failed: " + error.getMessage());
                        service.finishPass();
                    }
                    return;
                }
            case 6:
                {
                    ServiceCall call = (ServiceCall) this.owner;
                    ServiceError serviceError = (ServiceError) this.payload;
                    // Wraps the service error as a failure result and delivers it to the call's
                    // listener.
                    FailureWrapper failure = new FailureWrapper(serviceError);
                    ResultListener listener = (ResultListener) call.listener;
                    BgClient.deliverResult(listener, failure);
                    return;
                }
            case 7:
                {
                    ServiceCall call = (ServiceCall) this.owner;
                    Throwable error = (Throwable) this.payload;
                    String message = error.getMessage();
                    // A null message falls back to the exception's simple class name. For example,
                    // a NullPointerException with no message yields the text
                    // "NullPointerException" under code BG_CALL_FAILED.
                    String text = message == null ? error.getClass().getSimpleName() : message;
                    ServiceError serviceError = new ServiceError("BG_CALL_FAILED", text);
                    FailureWrapper failure = new FailureWrapper(serviceError);
                    ResultListener listener = (ResultListener) call.listener;
                    BgClient.deliverResult(listener, failure);
                    return;
                }
            case 8:
                {
                    ResultHolder holder = (ResultHolder) this.owner;
                    String message = (String) this.payload;
                    ServiceCall call = holder.call;
                    // Same failure shape as the previous case, but with a message given directly
                    // and the call taken from the holder.
                    ServiceError serviceError = new ServiceError("BG_CALL_FAILED", message);
                    FailureWrapper failure = new FailureWrapper(serviceError);
                    ResultListener listener = (ResultListener) call.listener;
                    BgClient.deliverResult(listener, failure);
                    return;
                }
            case 9:
                {
                    ResultListener listener = (ResultListener) this.owner;
                    Object result = this.payload;
                    // Delivers the payload unchanged to the listener, whether it is a plain value
                    // or a failure.
                    BgClient.deliverResult(listener, result);
                    return;
                }
            case 10:
                {
                    StatusViewModel service = (StatusViewModel) this.owner;
                    String reason = (String) this.payload;
                    // The notification is reconsidered only while the service state is Started; in
                    // any other state the task does nothing.
                    if (service.state == TunnelStatus.Started) {
                        Object result;
                        try {
                            boolean wasPresent = VpnStatus.isNotificationPresent();
                            VpnState vpnState = VpnStatus.snapshot(service.context);
                            boolean isTick = reason.equals("tick");
                            // A tick only reshows the notification when it has gone missing.
                            if (!isTick || !wasPresent) {
                                boolean shown;
                                // A tick shows nothing unless the VPN is connected with a nonzero
                                // level; any other reason always shows. For example, a tick with
                                // the notification missing and level 0 logs shown=false and shows
                                // nothing.
                                if (isTick && (!vpnState.connected || vpnState.level == 0)) {
                                    shown = false;
                                } else {
                                    shown = true;
                                }
                                if (shown) {
                                    NotificationHelper notifications = service.notifications();
                                    String title = NotificationStrings.title;
                                    String text = NotificationStrings.text;
                                    // An empty text from NotificationStrings falls back to the
                                    // status_connected string resource.
                                    if (text.length() == 0) {
                                        text = ResourceUtils.getString(service.context, R.string.status_connected);
                                    }
                                    // The last argument is false only when the reason is "delete",
                                    // and true for every other reason.
                                    notifications.post(title, text, !reason.equals("delete"));
                                }
                                Log.d("BoxService",
                                        "[vpn \u00a7223] reshow reason=" + reason + " wasPresent=" + wasPresent + " shown=" + shown);
                                // Every pass that gets past the tick check is recorded with its
                                // reason, prior presence, VPN snapshot and outcome.
                                DebugFlags.INSTANCE.record(service.context, reason, wasPresent, vpnState, shown);
                            }
                            result = Unit.INSTANCE;
                        } catch (Throwable e) {
                            result = new FailureWrapper(e);
                        }
                        Throwable error = Result.exceptionOrNull(result);
                        if (error != null) {
                            Log.e("BoxService", "reshowNotification(" + reason + ") failed", error);
                        }
                    }
                    return;
                }
            case 11:
                {
                    CaptureHolder capture = (CaptureHolder) this.owner;
                    CameraCaptureSession session = (CameraCaptureSession) this.payload;
                    // Reports the session's capture sequence as aborted, with sequence id -1.
                    capture.callback.onCaptureSequenceAborted(session, -1);
                    return;
                }
            case 12:
                {
                    Registry registry = (Registry) this.owner;
                    Set keys = (Set) this.payload;
                    AtomicStore store = registry.store;
                    // Must run on the main thread; the check comes before the store lock is taken.
                    ThreadChecks.checkMainThread();
                    synchronized (store.lock) {
                        // Drop every stored entry whose key id matches one of the given keys.
                        for (StoreKey key : (Set<StoreKey>) keys) {
                            // Matching compares only the key id, so one given key removes every
                            // stored entry with that id. Matches are collected into a separate
                            // list first, because removing from a HashMap while iterating its key
                            // set would throw ConcurrentModificationException.
                            Iterable entries = ((HashMap) store.entries).keySet();
                            ArrayList matching = new ArrayList<>();
                            for (Object entry : entries) {
                                if (((StoreKey) entry).id.equals(key.id)) {
                                    matching.add(entry);
                                }
                            }
                            for (StoreKey match : (ArrayList<StoreKey>) matching) {
                                ((HashMap) store.entries).remove(match);
                            }
                        }
                    }
                    return;
                }
            case 13:
                {
                    Owner owner = (Owner) this.owner;
                    StateListener listener = (StateListener) this.payload;
                    // Removes the listener from the registry of the owner's host.
                    owner.host().registry().unregister(listener);
                    return;
                }
            case 14:
                {
                    CameraStateHost host = (CameraStateHost) this.owner;
                    StateElement element = (StateElement) this.payload;
                    // Adds the element to the host's registry.
                    host.registry().register(element);
                    return;
                }
            case 15:
                {
                    Group group = (Group) this.owner;
                    Owner owner = (Owner) this.payload;
                    // Under the group lock, removing the last owner completes the release future
                    // with null and clears both the completer and the future.
                    synchronized (group.lock) {
                        group.owners.remove(owner);
                        if (group.owners.isEmpty()) {
                            group.releaseCompleter.set(null);
                            group.releaseCompleter = null;
                            group.releaseFuture = null;
                        }
                    }
                    return;
                }
            case 16:
                ((EventSink) this.owner).accept((Event) this.payload);
                return;
            case 17:
                releasePresenter();
                return;
            case 18:
                CodeEditor.onFormatFailed((CodeEditor) this.owner, (Throwable) this.payload);
                return;
            case 19:
                ((SessionController) this.owner).attachSession((Session) this.payload);
                return;
            case 20:
                CompletionPublisher.publishPending((CompletionPublisher) this.owner, (Comparator) this.payload);
                return;
            case 21:
                {
                    NetworkCallbackHolder holder = (NetworkCallbackHolder) this.owner;
                    ArrayList queued = (ArrayList) this.payload;
                    // Passes the whole queued list to the holder's callbacks in a single deliver
                    // call.
                    holder.callbacks.deliver(queued);
                    return;
                }
            case 22:
                {
                    Waiter waiter = (Waiter) this.owner;
                    ResultCallback callback = (ResultCallback) this.payload;
                    Exception error;
                    try {
                        // Unreachable throws that keep the checked catch clauses legal.
                        if (false) {
                            throw (ExecutionException) null;
                        }
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        // The holder's stored value goes to onSuccess; an ExecutionException or
                        // InterruptedException raised along the way goes to onError instead.
                        callback.onSuccess(waiter.holder.value);
                        return;
                    } catch (ExecutionException e) {
                        error = e;
                    } catch (InterruptedException e) {
                        error = e;
                    }
                    callback.onError(error);
                    return;
                }
            case 23:
                {
                    RenderProcessor processor = (RenderProcessor) this.owner;
                    PendingSnapshot snapshot = (PendingSnapshot) this.payload;
                    // Queues the snapshot on the processor; this branch only adds it to the list.
                    processor.pendingSnapshots.add(snapshot);
                    return;
                }
            case 24:
                {
                    RenderProcessor processor = (RenderProcessor) this.owner;
                    OutputSurface output = (OutputSurface) this.payload;
                    // The output surface is requested on the GL executor with a consumer tagged 1,
                    // then registered with the renderer and recorded against its output so the two
                    // can be matched later.
                    Surface surface = output.getSurface(processor.glExecutor, new DispatchConsumer(1, processor, output));
                    processor.renderer.registerOutput(surface);
                    processor.outputSurfaces.put(output, surface);
                    return;
                }
            case 25:
                {
                    RenderProcessor processor = (RenderProcessor) this.owner;
                    InputSurfaceRequest request = (InputSurfaceRequest) this.payload;
                    processor.inputCount++;
                    GlRenderer renderer = processor.renderer;
                    // The renderer must be initialized and have a current context before a
                    // SurfaceTexture is bound to its texture id; either check fails otherwise.
                    Checks.checkFlag(renderer.initialized, true);
                    Checks.checkNotNull(renderer.currentContext);
                    int textureId = renderer.textureId;
                    SurfaceTexture texture = new SurfaceTexture(textureId);
                    Size resolution = request.resolution;
                    // The buffer size comes from the requested resolution, so a 1920 by 1080
                    // request gives 1920 by 1080 buffers.
                    texture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
                    Surface surface = new Surface(texture);
                    GlExecutor executor = processor.glExecutor;
                    // Info updates and the surface close callback both run on the GL executor, and
                    // frame-available events go to the processor on the GL handler.
                    request.setInfoListener(executor, new TaggedCallback(5, processor, request));
                    request.provideSurface(surface, executor, new InputSurfaceCloser(processor, request, texture, surface));
                    texture.setOnFrameAvailableListener(processor, processor.glHandler);
                    return;
                }
            case 26:
                {
                    DeferrableSurfaceHolder surface = (DeferrableSurfaceHolder) this.owner;
                    String creationStack = (String) this.payload;
                    try {
                        // Blocks until the surface's termination future completes, then lowers the
                        // live count by one and finishes with that count and the total.
                        surface.terminationFuture.get();
                        surface.finish(DeferrableSurfaceHolder.activeCount.decrementAndGet(), DeferrableSurfaceHolder.totalCount.get(), "Surface terminated");
                        return;
                    } catch (Exception e) {
                        // Any failure of the future is logged with the creation stack, then
                        // rethrown as IllegalArgumentException carrying the closed flag and use
                        // count read under the surface lock.
                        AppLog.warn("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + creationStack);
                        synchronized (surface.lock) {
                            Object[] args = new Object[3];
                            Boolean closed = surface.closed;
                            int useCount = surface.useCount;
                            args[0] = surface;
                            args[1] = closed;
                            args[2] = useCount;
                            String message = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                    args);
                            throw new IllegalArgumentException(message, e);
                        }
                    }
                }
            case 27:
                {
                    DualSurfaceProcessor processor = (DualSurfaceProcessor) this.owner;
                    InputSurfaceRequest request = (InputSurfaceRequest) this.payload;
                    processor.inputCount++;
                    DualGlRenderer renderer = processor.renderer;
                    boolean primary = request.primary;
                    Size resolution = request.resolution;
                    Checks.checkFlag(renderer.initialized, true);
                    Checks.checkNotNull(renderer.currentContext);
                    // The request's primary flag picks which of the renderer's two textures backs
                    // the new SurfaceTexture.
                    int textureId = primary ? renderer.primaryTextureId : renderer.secondaryTextureId;
                    SurfaceTexture texture = new SurfaceTexture(textureId);
                    texture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
                    Surface surface = new Surface(texture);
                    request.provideSurface(surface, processor.glExecutor, new DualInputSurfaceCloser(processor, texture, surface));
                    // Both textures are kept on the processor, but only the secondary one gets a
                    // frame-available listener, so frame callbacks come only from the secondary
                    // input.
                    if (primary) {
                        processor.primaryTexture = texture;
                    } else {
                        processor.secondaryTexture = texture;
                        texture.setOnFrameAvailableListener(processor, processor.glHandler);
                    }
                    return;
                }
            case 28:
                {
                    DualSurfaceProcessor processor = (DualSurfaceProcessor) this.owner;
                    OutputSurface output = (OutputSurface) this.payload;
                    // Same output registration as case 24, with the consumer tagged 2.
                    Surface surface = output.getSurface(processor.glExecutor, new DispatchConsumer(2, processor, output));
                    processor.renderer.registerOutput(surface);
                    processor.outputSurfaces.put(output, surface);
                    return;
                }
            default:
                // Any taskType outside 0 to 28 lands here, with owner cast to CodeEditor and
                // payload cast to DiagnosticsContainer.
                EditorStyleDelegate.applyDiagnostics((CodeEditor) this.owner, (DiagnosticsContainer) this.payload);
                return;
        }
    }
}
