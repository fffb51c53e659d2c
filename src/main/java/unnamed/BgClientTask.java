/*
 * Background task whose get method does one of five jobs, chosen by stage. Stage 0 makes a blocking
 * background-service call and posts the result to the main handler. Stage 1 makes an asynchronous
 * call tracked by message id. Stage 2 builds a camera factory adapter, stage 3 creates a camera
 * pipe, and any other stage attaches the UI to the service over an event pipe. All constructors
 * fill the same four untyped fields, and each case casts them back, so the stage and the field
 * contents must match.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import kotlin.Unit;

public final class BgClientTask implements ValueFactory {
    /**
     * Picks the branch of get: 0, 1, 2 and 3 have their own cases, and any other value runs the
     * UI-attach case.
     */
    public final int stage;
    public final Object token;
    public final Context context;
    public final Object extras;
    public final Object payload;

    /**
     * Stage 1, the async call: token is the ServiceCall to answer, extras holds the arguments and
     * payload holds the method name.
     */
    public BgClientTask(ServiceCall serviceCall, Context context, Map map, String payload) {
        this.stage = 1;
        this.token = serviceCall;
        this.context = context;
        this.extras = map;
        this.payload = payload;
    }

    /**
     * Stage 3, camera pipe creation, with the pipe config, thread config and listener placed where
     * case 3 reads them.
     */
    public BgClientTask(CameraPipeOptions pipeConfig, Context context, CameraThreadConfig threadConfig, CameraEventListener listener) {
        this.stage = 3;
        this.context = context;
        this.payload = pipeConfig;
        this.extras = threadConfig;
        this.token = listener;
    }

    /**
     * For stages without a typed constructor (0, 2 and the attach case), the caller must put into
     * each field the type that case casts it to.
     */
    public BgClientTask(Context context, Object payload, Object extras, Object token, int stage) {
        this.stage = stage;
        this.context = context;
        this.payload = payload;
        this.extras = extras;
        this.token = token;
    }

    @Override
    public final Object get() {
        switch (this.stage) {
            case 0: {
                Context context = this.context;
                String method = (String) this.payload;
                Map map = (Map) this.extras;
                ResultListener resultListener = (ResultListener) this.token;
                Object result;
                // Any failure from call is wrapped in FailureWrapper instead of thrown, so the listener
                // is always notified on the main handler with either the value or the wrapped
                // error.
                try {
                    result = BgClient.call(context, method, map);
                } catch (Throwable error) {
                    result = new FailureWrapper(error);
                }
                BgClient.mainHandler.post(new DispatchTask(9, resultListener, result));
                return Unit.INSTANCE;
            }
            case 1: {
                ServiceCall serviceCall = (ServiceCall) this.token;
                Context context = this.context;
                Map map = (Map) this.extras;
                String method = (String) this.payload;
                Bundle bundle = null;
                // The call is registered under a fresh id before anything is sent. Every later
                // path removes that entry and acts only if removal returned it, so the ServiceCall
                // is answered at most once from here.
                long incrementAndGet = BgClient.messageIds.incrementAndGet();
                PendingCall pendingCall = new PendingCall(serviceCall);
                ConcurrentHashMap concurrentHashMap = BgClient.pendingCalls;
                concurrentHashMap.put(Long.valueOf(incrementAndGet), pendingCall);
                try {
                    try {
                        Bundle args = BgClient.encodeArgs(context, map);
                        args.putLong("id", incrementAndGet);
                        bundle = args;
                        // The window generation is read before sending. If it differs after the
                        // send and the entry is still present, the call is taken out and handed to
                        // TaskDispatcher with code 4.
                        long generation = BgClient.windowGeneration;
                        BgClient.callProvider(context, "invokeAsync", method, args);
                        pendingCall.sent = true;
                        if (BgClient.windowGeneration != generation && concurrentHashMap.remove(Long.valueOf(incrementAndGet)) != null) {
                            BgClient.mainHandler.post(new TaskDispatcher(serviceCall, 4));
                        }
                    } catch (Throwable error) {
                        // Only a path that still owns the entry reports the failure. A
                        // ServiceError with code BG_NO_PIPE reruns the call on asyncExecutor
                        // through FallbackCallTask; other ServiceErrors are posted with code 6 and
                        // any other error with code 7.
                        if (BgClient.pendingCalls.remove(Long.valueOf(incrementAndGet)) != null) {
                            if (error instanceof ServiceError) {
                                ServiceError serviceError = (ServiceError) error;
                                if (PluginHelpers.equalsNullable(serviceError.code, "BG_NO_PIPE")) {
                                    BgClient.asyncExecutor.execute(new FallbackCallTask(context, method, map, serviceCall, 0));
                                } else {
                                    BgClient.mainHandler.post(new DispatchTask(6, serviceCall, serviceError));
                                }
                            } else {
                                Log.w("BgClient", "async " + method + " not sent: " + error);
                                BgClient.mainHandler.post(new DispatchTask(7, serviceCall, error));
                            }
                        }
                    }
                } finally {
                    // Runs on every outcome; bundle stays null when encoding the arguments threw,
                    // and release receives it as is.
                    EmptySentinel.releasePayload(context, bundle);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Context context2 = this.context;
                CameraThreadConfig threadConfig = (CameraThreadConfig) this.payload;
                CameraComponents components = (CameraComponents) this.extras;
                CameraInteropConfig cameraInterop = (CameraInteropConfig) this.token;
                // Builds the adapter inside a trace section and times it. The duration is logged
                // in milliseconds only when CXCP debug logging is on; for example, 1,500,000 ns
                // prints as 1.500 ms.
                Trace.beginSection("CameraFactoryAdapter#appComponent");
                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                CameraPipe cameraPipe = (CameraPipe) ((LazyValue) components.cameraPipe).getValue();
                CameraFactorySettings settings = (CameraFactorySettings) components.settings;
                CameraComponentProvider provider = (CameraComponentProvider) components.provider;
                // The getClass calls fail fast with a NullPointerException if the pipe, interop or
                // settings is null.
                cameraPipe.getClass();
                cameraInterop.getClass();
                settings.getClass();
                CameraFactoryComponent component = new CameraFactoryComponent();
                component.context = context2;
                component.threadConfig = threadConfig;
                component.cameraPipe = cameraPipe;
                component.interop = cameraInterop;
                component.settings = settings;
                component.provider = provider;
                CameraFactoryAdapter adapter = new CameraFactoryAdapter(component);
                if (PluginHelpers.isDebugLoggable("CXCP")) {
                    Log.d("CXCP", "Created CameraFactoryAdapter in ".concat(String.format(null, "%.3f ms", Arrays.copyOf(new Object[]{Double.valueOf((SystemClock.elapsedRealtimeNanos() - elapsedRealtimeNanos) / 1000000.0d)}, 1))));
                }
                Trace.endSection();
                return adapter;
            }
            case 3: {
                CameraPipeOptions pipeConfig = (CameraPipeOptions) this.payload;
                Context context3 = this.context;
                CameraThreadConfig threadConfig2 = (CameraThreadConfig) this.extras;
                CameraEventListener listener = (CameraEventListener) this.token;
                CameraPipe cameraPipe2;
                try {
                    // The trace section is closed in finally, so it ends even if creating the pipe
                    // throws.
                    Trace.beginSection("Create CameraPipe");
                    long elapsedRealtimeNanos2 = SystemClock.elapsedRealtimeNanos();
                    Context appContext = ContextHelpers.applicationContext(context3);
                    Executor executor = threadConfig2.executor;
                    CameraPipeExecutor executorWrapper = new CameraPipeExecutor(executor);
                    CameraPipeThreads threads = new CameraPipeThreads(executorWrapper, 119);
                    // The opener and status monitor come from the interop in the pipe config and
                    // are combined with the listener into the settings passed to CameraPipes.create alongside
                    // the application context and thread wrapper.
                    CameraInteropConfig interop = pipeConfig.interop;
                    CameraOpener cameraOpener = (CameraOpener) interop.opener;
                    CameraInteropConfig statusMonitor = (CameraInteropConfig) interop.statusMonitor;
                    CameraPipeSettings pipeSettings = new CameraPipeSettings(cameraOpener, statusMonitor, listener);
                    cameraPipe2 = CameraPipes.create(new CameraPipeConfig(appContext, threads, pipeSettings));
                    if (PluginHelpers.isDebugLoggable("CXCP")) {
                        Log.d("CXCP", "Created CameraPipe in ".concat(String.format(null, "%.3f ms", Arrays.copyOf(new Object[]{Double.valueOf((SystemClock.elapsedRealtimeNanos() - elapsedRealtimeNanos2) / 1000000.0d)}, 1))));
                    }
                } finally {
                    Trace.endSection();
                }
                return cameraPipe2;
            }
            default: {
                Context context4 = this.context;
                List streams = (List) this.payload;
                Map map2 = (Map) this.extras;
                EventReporter eventReporter = (EventReporter) this.token;
                Binder binder = EventReporter.uiToken;
                ReporterCallback callback = new ReporterCallback(eventReporter, 3);
                ReporterAction action = new ReporterAction(eventReporter, 17);
                // Checks the context and the UI binder token before calling
                // BgClient.onWindowDetached and opening a fresh pipe.
                Objects.requireNonNull(context4);
                Objects.requireNonNull(binder);
                BgClient.onWindowDetached();
                Object pipeResult;
                try {
                    // A failed createPipe becomes null. Attach, stream re-listening and call
                    // replay are then all skipped, but VpnServiceTask is still posted with
                    // attached false.
                    pipeResult = ParcelFileDescriptor.createPipe();
                } catch (Throwable error) {
                    pipeResult = new FailureWrapper(error);
                }
                ParcelFileDescriptor[] pipe = (ParcelFileDescriptor[]) (pipeResult instanceof FailureWrapper ? null : pipeResult);
                boolean attached = false;
                if (pipe != null) {
                    // The read end goes to a new EventSession, stored as BgClient.activeSession
                    // and read on a daemon thread so it cannot keep the process alive. The write
                    // end is sent with the binder token in the uiAttached call.
                    EventSession session = new EventSession(Objects.requireNonNull(pipe[0]), callback, action);
                    BgClient.activeSession = session;
                    Thread thread = new Thread(new SessionTask(session, 1), "lxbox-event-read");
                    thread.setDaemon(true);
                    thread.start();
                    Object attachResult;
                    try {
                        Bundle bundle2 = new Bundle();
                        bundle2.putBinder("token", binder);
                        bundle2.putParcelable("pfd", pipe[1]);
                        attachResult = BgClient.callProvider(context4, "uiAttached", null, bundle2);
                    } catch (Throwable error) {
                        attachResult = new FailureWrapper(error);
                    }
                    Throwable failure = BoxedResult.exceptionOrNull(attachResult);
                    if (failure != null) {
                        Logger.log("uiAttached failed: ", failure.getMessage(), "BgClient");
                    }
                    // Attached is true only when uiAttached returned without error; a failure is
                    // also logged with its message.
                    attached = !(attachResult instanceof FailureWrapper);
                    try {
                        // The local write end is closed after the attach call whatever its
                        // outcome; errors from close are ignored.
                        pipe[1].close();
                    } catch (Throwable ignored) {
                    }
                }
                VpnInput stateRef = new VpnInput();
                // After a successful attach, each stream is re-listened with FALSE as the fallback
                // value, and each stored method call is replayed with TRUE as the fallback. The
                // reporter's snapshot is then kept in stateRef.i.
                if (attached) {
                    for (String stream : (List<String>) streams) {
                        BgClient.callOrDefault(context4, "streamListen", Collections.singletonMap("stream", stream), Boolean.FALSE);
                    }
                    for (Map.Entry entry : (Set<Map.Entry>) map2.entrySet()) {
                        String method = (String) entry.getKey();
                        Map map3 = (Map) entry.getValue();
                        BgClient.callOrDefault(context4, method, map3, Boolean.TRUE);
                    }
                    stateRef.profile = eventReporter.snapshot();
                }
                // Posted in every outcome, carrying the attached flag and stateRef, whose i is
                // left unset when not attached.
                BgClient.runOnMain(new VpnServiceTask(eventReporter, attached, stateRef));
                return Unit.INSTANCE;
            }
        }
    }
}
