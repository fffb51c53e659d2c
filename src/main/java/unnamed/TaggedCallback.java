/*
 * One class implements several callback interfaces, and the constructor's first and second objects
 * are reused by each of them. onCall serves named method calls for background updates, including
 * pass coordination, notice state, config saving, VPN tasks and job scheduling, answering each
 * through the given result. onAvailable, complete and transform pick a branch by kind. onInfo,
 * setResult, onEvent and apply cast first and second to fixed types without checking kind, so a
 * callback must be built with the objects that match the method it will receive.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zallabex.lxbox.bgupdate.BackgroundUpdateJobService;

import io.github.rosemoe.sora.event.Event;
import io.github.rosemoe.sora.event.EventManager;
import io.github.rosemoe.sora.event.HoverEvent;
import io.github.rosemoe.sora.widget.component.EditorDiagnosticTooltipWindow;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Обратный вызов, поведение которого выбирается полем {@link #kind}. */
public final class TaggedCallback implements Transformer2, CallHandler, InfoListener, EventManager.NoUnsubscribeReceiver, ReaderListener, CompleterResolver {
    /**
     * Read only by onAvailable, complete and transform; a kind not matched there falls to their
     * default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public TaggedCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onCall(CallTable call, MethodReply result) {
        // first may be null; it is only used after the passDone reply, where it is checked.
        BoxTask boxTask = (BoxTask) this.first;
        Context context = (Context) this.second;
        Handler mainHandler = BackgroundPassRegistry.mainHandler;
        // Each branch answers result at most once. Names not listed get notImplemented.
        switch ((String) call.name) {
            case "awaitIdle":
                // With no pass running, the reply is immediate. Otherwise result is queued in
                // waiting, the channel, if any, is asked to "halt", and a task holding result is
                // posted 20 seconds later on the main handler.
                if (!BackgroundPassRegistry.running) {
                    result.success(null);
                } else {
                    Log.i("BgUpdate", "window opened during a background pass — halting it");
                    BackgroundPassRegistry.waiting.add(result);
                    ScopeTracker scopeTracker = BackgroundPassRegistry.channel;
                    if (scopeTracker != null) {
                        scopeTracker.invoke("halt", null, null);
                    }
                    mainHandler.postDelayed(new TaskDispatcher(result, 3), 20000L);
                }
                return;
            case "ruleSetsAttemptMs":
                String property = BackgroundPassRegistry.loadState(context).getProperty("rule_sets_attempt_ms");
                // A missing or unparsable property gives 0.
                Long parsed = property != null ? LongParsing.parse(property) : null;
                result.success(parsed != null ? parsed.longValue() : 0L);
                return;
            case "takeNotice":
                // The holders are filled by the ResultRunnable passed to update and are read right
                // after update returns, so the reply carries whatever they hold at that point.
                ObjectHolder servers = new ObjectHolder();
                BooleanHolder ruleSets = new BooleanHolder();
                BackgroundPassRegistry.update(context, new ResultRunnable(0, servers, ruleSets));
                result.success(MapFactory.mapOf(new ValuePair[]{
                        new ValuePair("servers", servers.value),
                        new ValuePair("ruleSets", ruleSets.value)}));
                return;
            case "setNotice":
                BackgroundPassRegistry.update(context,
                        new ServiceCall(call, 1));
                result.success(null);
                return;
            case "markRuleSetsAttempt":
                BackgroundPassRegistry.update(context, new ListCallback(1));
                result.success(null);
                return;
            case "saveConfig":
                String raw = (String) call.argument("config");
                // A missing config argument is sent as an empty string rather than null.
                if (raw == null) {
                    raw = "";
                }
                final String rawFinal = raw;
                BgClient.runSerial(new SaveConfigTask(2, context, result, rawFinal));
                return;
            case "reloadVpn":
                BgClient.runSerial(new VpnStateTask(context, result, 1));
                return;
            case "schedule":
                Object enabledObj = call.argument("enabled");
                // Missing arguments default to disabled and to Long.MAX_VALUE for the due time.
                // Values of another type throw ClassCastException.
                boolean enabled = enabledObj != null ? ((Boolean) enabledObj).booleanValue() : false;
                Object nextObj = call.argument("nextDueAtMs");
                long nextDueAtMs = nextObj != null ? ((Number) nextObj).longValue() : Long.MAX_VALUE;
                // The due time is stored whether or not scheduling changes.
                BackgroundPassRegistry.update(context, new DueTimeUpdate(0,
                        nextDueAtMs));
                JobScheduler scheduler = (JobScheduler) context.getSystemService(JobScheduler.class);
                if (scheduler != null) {
                    // Job 7801 is cancelled only if it is pending, and scheduled only if it is
                    // not, so repeated calls keep an existing job with its original settings.
                    if (!enabled) {
                        if (scheduler.getPendingJob(7801) != null) {
                            scheduler.cancel(7801);
                            Log.i("BgUpdate", "job cancelled — auto-update is off");
                        }
                    } else if (scheduler.getPendingJob(7801) == null) {
                        // The job repeats every 3600000 ms (1 hour) with a 900000 ms (15 minute)
                        // flex window. setPersisted keeps it across device reboots.
                        int scheduleResult = scheduler.schedule(new JobInfo.Builder(7801,
                                new ComponentName(context, BackgroundUpdateJobService.class))
                                .setPeriodic(3600000L, 900000L)
                                .setRequiredNetworkType(1).setPersisted(true).build());
                        // JobScheduler.schedule returns 1 on success, and that result is logged as
                        // "ok".
                        Log.i("BgUpdate", "job scheduled: " + (scheduleResult == 1 ? "ok" : "failed"));
                    }
                }
                // The reply is success even when the scheduler service is unavailable.
                result.success(null);
                return;
            case "passDone":
                String summary = (String) call.argument("summary");
                if (summary != null) {
                    Log.i("BgUpdate", summary);
                }
                result.success(null);
                // The caller is answered first; the LaneTask is then posted to the main handler
                // only when a BoxTask was supplied.
                if (boxTask != null) {
                    mainHandler.post(new LaneTask(boxTask, 0));
                    return;
                }
                return;
            case "tunnelUp":
                // Uses the same VpnStateTask as reloadVpn but with mode 0 instead of 1.
                BgClient.runSerial(new VpnStateTask(context, result, 0));
                return;
            default:
                result.notImplemented();
        }
    }

    @Override
    public void onAvailable(ImageReaderSource request) {
        int i = this.kind;
        Object listener = this.second;
        Object value = this.first;
        // The request argument is never used; the listener in second receives first instead. Kind
        // 7 treats first as a CallTable, and every other kind as a ReferenceCountingImageReader.
        switch (i) {
            case 7:
                CallTable call = (CallTable) value;
                ((ReaderListener) listener).onAvailable(call);
                return;
            default:
                ReferenceCountingImageReader referenceCountingImageReader = (ReferenceCountingImageReader) value;
                ((ReaderListener) listener).onAvailable(referenceCountingImageReader);
                return;
        }
    }

    @Override
    public void onInfo(StreamInfo info) {
        RenderProcessor processor = (RenderProcessor) this.first;
        // YUV is chosen only when the camera supports it and the stream prefers it; otherwise
        // DEFAULT.
        InputFormat format = ((SurfaceRequestState) this.second).cameraInfo.isYuvSupported() && info.prefersYuv ? InputFormat.YUV : InputFormat.DEFAULT;
        RenderPipeline pipeline = processor.pipeline;
        // Both checks run before the pipeline is touched: it must be initialized and this must be
        // its GL thread.
        GlChecks.checkFlag(pipeline.initialized, true);
        GlChecks.checkThread(pipeline.glThread);
        // The pipeline is reconfigured only when the format actually changes, and it reuses its
        // current output surface.
        if (pipeline.inputFormat != format) {
            pipeline.inputFormat = format;
            pipeline.reconfigure(pipeline.outputSurface);
        }
    }

    public void complete(String status, String str) {
        int i = this.kind;
        Object target = this.second;
        Object source = this.first;
        switch (i) {
            // Kind 2 stores the pair before counting down, so a thread waiting on the latch sees
            // the value once await returns.
            case 2:
                AtomicReference atomicReference = (AtomicReference) source;
                CountDownLatch countDownLatch = (CountDownLatch) target;
                atomicReference.set(new ValuePair(status, str));
                countDownLatch.countDown();
                return;
            default:
                RequestContext requestContext = (RequestContext) source;
                ResponseSink responseSink = (ResponseSink) target;
                // Anything but "sent" is reported as "error", with str as the message or status
                // when str is null. A null status throws NullPointerException.
                if (status.equals("sent")) {
                    ChannelReplies.reply(requestContext, responseSink, "sent", null);
                    return;
                } else {
                    ChannelReplies.reply(requestContext, responseSink, "error", str != null ? str : status);
                    return;
                }
        }
    }

    @Override
    public Object transform(FutureCompleter completer) {
        int i = this.kind;
        Object target = this.second;
        Object source = this.first;
        switch (i) {
            // Kind 0 registers a completion callback on the frame that holds completer and returns
            // target as the future's label.
            case 0:
                CoroutineFrame frame = (CoroutineFrame) source;
                String tag = (String) target;
                ResultRunnable callback = new ResultRunnable(2, completer, frame);
                ((CompletableTask) frame).onCompletion(callback);
                return tag;
            case 8:
                RecordingSession session = (RecordingSession) source;
                AudioSettings settings = (AudioSettings) target;
                // Kind 8 queues a CallTable on the audio source's executor, then listens for
                // audioFuture on the session executor, where the handler gets the completer, task
                // and settings.
                CompleterTask completerTask = new CompleterTask(3, session, completer);
                AudioSourceHolder audioSource = session.audioSource;
                OrderedExecutor executor = session.executor;
                CallTable call = new CallTable(session, completerTask, 19, false);
                audioSource.executor.execute(new ExecuteTask(audioSource, executor, call, 1));
                session.audioFuture.addListener(new ProcessorNodeHandler(session, completer, completerTask, settings, 10, false), executor);
                return "audioEncodingFuture";
            default:
                // By default the completer is handed out through the AtomicReference for another
                // party to complete, and the label embeds the request's hash code.
                SurfaceRequestState request = (SurfaceRequestState) source;
                ((AtomicReference) target).set(completer);
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")";
        }
    }

    public void setResult(CaptureOutcome result) {
        RequestState state = (RequestState) this.first;
        CaptureBridge bridge = (CaptureBridge) this.second;
        // pending is cleared before the bridge receives the result, so code reached from onResult
        // sees the request as settled.
        state.pending = false;
        bridge.onResult(result);
    }

    @Override
    public void onEvent(Event event) {
        EditorDiagnosticTooltipWindow.onHover((EditorDiagnosticTooltipWindow) this.first, (TaskDispatcher) this.second, (HoverEvent) event);
    }

    /**
     * list must not be empty, because quality and rotation are read from its first request only.
     * The defaults are 100 and 0 when those options are absent.
     */
    @Override
    public AsyncResult apply(Object obj) {
        UseCaseHolder holder = (UseCaseHolder) this.first;
        ArrayList list = (ArrayList) this.second;
        Void ignored = (Void) obj;
        CaptureBridge bridge = (CaptureBridge) holder.bridge;
        Integer num = (Integer) ((CaptureRequestInfo) list.get(0)).options.retrieve(CaptureRequestInfo.QUALITY_OPTION, 100);
        Objects.requireNonNull(num);
        int intValue = num.intValue();
        Integer num2 = (Integer) ((CaptureRequestInfo) list.get(0)).options.retrieve(CaptureRequestInfo.ROTATION_OPTION, 0);
        Objects.requireNonNull(num2);
        int intValue2 = num2.intValue();
        ProcessorNodeHandler handler = ((CaptureSession) bridge.target).processorHandler;
        // Without a processor handler, an already failed future is returned and nothing is
        // submitted.
        if (handler == null) {
            return new ImmediateFuture(new Exception("Failed to take picture: pipeline is not ready."), 1);
        }
        RenderProcessor processor = (RenderProcessor) handler.processor;
        // The completer and its future are linked by hand. The tag starts as Formats.class and
        // becomes the snapshot label only after submit returns normally.
        FutureCompleter completer = new FutureCompleter();
        completer.fallback = new SetOnceFuture();
        CompleterHandle future = new CompleterHandle(completer);
        completer.pendingFuture = future;
        completer.tag = Formats.class;
        try {
            PendingSnapshot runnable = new PendingSnapshot(intValue, intValue2, completer);
            processor.submit(new DispatchTask(23, processor, runnable),
                    new TaskDispatcher(completer, 15));
            completer.tag = "DefaultSurfaceProcessor#snapshot";
        } catch (Exception e) {
            future.fail(e);
        }
        return CacheDb.wrap(future);
    }
}
