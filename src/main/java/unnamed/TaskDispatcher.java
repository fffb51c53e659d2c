/*
 * Runs one of many small deferred actions picked by an integer kind, so one Runnable type can be
 * posted to executors, handlers or callbacks instead of many. The constructor pairs a target
 * object with a kind. run then casts the target to the type that kind expects and acts on it. Most
 * branches are a single call. The larger ones drain an event pipe into a length-prefixed stream,
 * serialise tasks on an executor by rescheduling themselves, and flush batched events to a
 * consumer. Any kind outside 0 to 28 falls through to the renderer branch.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.util.Log;
import android.view.ActionMode;

import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.EditorStyleDelegate;
import io.github.rosemoe.sora.widget.component.EditorAutoCompletion;
import io.github.rosemoe.sora.widget.component.EditorDiagnosticTooltipWindow;
import io.github.rosemoe.sora.widget.component.EditorTextActionWindow;
import io.github.rosemoe.sora.widget.component.Magnifier;

import java.io.DataOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Unit;

public final class TaskDispatcher implements Runnable {
    /**
     * Chooses the branch of run and so the type target must have; a target of the wrong type for
     * its kind fails with ClassCastException when run.
     */
    public final int kind;
    public final Object target;

    public TaskDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Always selects kind 2 for the given call table.
     */
    public TaskDispatcher(CallTable callTable, boolean z10) {
        this.kind = 2;
        this.target = callTable;
    }

    private final void clear() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                CacheDb.release(((ResultHolder) target).value);
                return;
            case 1:
                AudioSourceHolder audioSourceHolder = (AudioSourceHolder) target;
                // Only state code 1 stops capture, after first calling setState(1); code 2 just
                // logs a warning, and every other code does nothing.
                int stateCode = Formats.stateOf(audioSourceHolder.state);
                if (stateCode != 1) {
                    if (stateCode == 2) {
                        PluginHelpers.logWarning("AudioSource", "AudioSource is released. Calling stop() is a no-op.");
                    }
                } else {
                    audioSourceHolder.setState(1);
                    audioSourceHolder.stopCapture();
                }
                return;
            case 2:
                ((CallTable) target).getClass();
                return;
            case 3:
                MethodReply backgroundPass = (MethodReply) target;
                // finish runs only when remove succeeds, which ties it to the pass still being
                // registered; any throw from finish is swallowed.
                if (BackgroundPassRegistry.waiting.remove(backgroundPass)) {
                    Log.w("BgUpdate", "background pass did not stop in time — window goes on");
                    try {
                        backgroundPass.finish(null);
                        return;
                    } catch (Throwable unused) {
                        return;
                    }
                }
                return;
            case 4:
                ServiceCall serviceCall = (ServiceCall) target;
                String code = "BG_CALL_FAILED";
                // Completes the pending call with a failure carrying code BG_CALL_FAILED, resuming
                // its listener instead of leaving it waiting.
                ServiceError serviceError = new ServiceError(code, "service process is gone");
                FailureWrapper failure = new FailureWrapper(serviceError);
                ResultListener listener = (ResultListener) serviceCall.listener;
                Set set = BgClient.nonReplayableMethods;
                BgClient.deliverResult(listener, failure);
                return;
            case 5:
                // Drains queued frames into the output stream until the pipe is closed.
                PipeState pipeState = (PipeState) target;
                // Captured before the loop so the finally block can clear the shared pipe slot
                // while holding this object's monitor.
                Object holderLock = BgEventPipeHolder.lock;
                try {
                    while (true) {
                        // The queue is polled and closed is checked under pipeState.lock; await
                        // releases that lock while waiting for condition, so producers can enqueue
                        // meanwhile.
                        pipeState.lock.lock();
                        PipeFrame frame;
                        try {
                            frame = pipeState.queue.poll();
                            while (frame == null && !pipeState.closed) {
                                pipeState.condition.await();
                                frame = pipeState.queue.poll();
                            }
                            // Closing wins over pending work: once closed is set the loop ends
                            // even if a frame was just polled, and that frame and any left in the
                            // queue are not written.
                            if (pipeState.closed) {
                                break;
                            }
                            // writing and raw are set under the lock while a frame is in flight,
                            // with raw marking names that start with "!"; both are reset after the
                            // write.
                            pipeState.writing = true;
                            pipeState.raw = StringHelpers.startsWith((String) frame.name, "!", false);
                        } finally {
                            pipeState.lock.unlock();
                        }
                        String name = (String) frame.name;
                        Object payload = frame.payload;
                        byte[] encoded;
                        try {
                            if (StringHelpers.startsWith(name, "!", false)) {
                                // Names starting with "!" use the raw codec, whose null result
                                // becomes a single zero byte; other names use the structured
                                // codec. Each buffer is flipped so remaining() covers exactly the
                                // bytes written.
                                ByteBuffer buffer = RawFrameCodec.INSTANCE.encode(payload);
                                if (buffer == null) {
                                    encoded = new byte[]{0};
                                } else {
                                    ((Buffer) buffer).flip();
                                    encoded = new byte[buffer.remaining()];
                                    buffer.get(encoded);
                                }
                            } else {
                                ByteBuffer buffer = StructuredFrameCodec.INSTANCE.encode(payload);
                                ((Buffer) buffer).flip();
                                encoded = new byte[buffer.remaining()];
                                buffer.get(encoded);
                            }
                        } catch (Throwable e) {
                            // An encoding failure is logged and replaced by the fallback frame; if
                            // that is null, the frame is skipped and the loop goes on.
                            Log.w("BgEventPipe", "frame(" + name + ") cannot be encoded: " + e.getMessage());
                            encoded = BgEventPipeHolder.fallbackFrame(name, payload, e);
                        }
                        if (encoded != null) {
                            // Frame layout: total length, name length, name bytes, payload.
                            DataOutputStream dataOutputStream = pipeState.output;
                            byte[] bytes = name.getBytes(TextEncodings.UTF8);
                            int length = bytes.length;
                            // The name's byte length must be 1 to 127 to fit the single length
                            // byte; otherwise the exception leaves the loop through the outer
                            // catch and the pipe closes.
                            if (1 > length || length >= 128) {
                                throw new IllegalArgumentException("bad stream name");
                            }
                            // The int counts the length byte, the name and the payload but not
                            // itself: name "!ev" (3 bytes) with a 10-byte payload writes 14, then
                            // 3, then the 3 name bytes, then the 10 payload bytes.
                            dataOutputStream.writeInt(encoded.length + 1 + bytes.length);
                            dataOutputStream.writeByte(bytes.length);
                            dataOutputStream.write(bytes);
                            dataOutputStream.write(encoded);
                            // Flushing after each frame hands it to the reader at once rather than
                            // when the buffer fills.
                            pipeState.output.flush();
                        }
                        pipeState.lock.lock();
                        pipeState.writing = false;
                        pipeState.raw = false;
                        pipeState.lock.unlock();
                    }
                } catch (Throwable e) {
                    // Any failure, whether an interrupted await, an I/O error or a bad name, ends
                    // the pipe and is only logged at debug level.
                    Log.d("BgEventPipe", "event pipe closed: " + e.getClass().getSimpleName());
                } finally {
                    try {
                        pipeState.output.close();
                    } catch (Throwable ignored) {
                    }
                    // The shared slot is cleared only if it still points at this pipe, so a newer
                    // pipe installed meanwhile stays connected.
                    synchronized (holderLock) {
                        if (BgEventPipeHolder.current == pipeState) {
                            BgEventPipeHolder.current = null;
                            BgEventPipeHolder.connected = false;
                        }
                    }
                    // The queue's dropped count is added to the global total once, when the pipe
                    // ends.
                    BgEventPipeHolder.dropped.addAndGet(pipeState.queue.dropped);
                }
                return;
            case 6:
                // Disconnects the ping client, passing the string cancelPing with it.
                PluginHelpers.disconnectClient(((BoxService) target).pingClient, "cancelPing");
                return;
            case 7:
                CacheDb.release(((SuspendInvoker) target).resource);
                return;
            case 8:
                Coroutine coroutine = (Coroutine) target;
                Dispatch.dispatch(new Task(coroutine, null, 3));
                return;
            case 9:
                ((Refresher) target).refresh();
                return;
            case 10:
                RequestOwner requestOwner = (RequestOwner) target;
                ProcessingRequest processingRequest = (ProcessingRequest) ((TintDelegate) requestOwner.holder).request;
                if (processingRequest != null) {
                    PluginHelpers.logDebug("ProcessingRequest", "onCaptureStarted: request ID = " + processingRequest.requestId);
                    CaptureState captureState = processingRequest.captureState;
                    // ensureThread runs before the capture state is read; started is set at most
                    // once and never after the state is closed.
                    Dispatch.ensureThread();
                    if (!captureState.closed && !captureState.started) {
                        captureState.started = true;
                    }
                }
                return;
            case 11:
                ((Magnifier) target).updateDisplay();
                return;
            case 12:
                ((ActionMode) target).finish();
                return;
            case 13:
                NetworkCallbackHolder networkCallbackHolder = (NetworkCallbackHolder) target;
                NetworkStatusListener statusListener = networkCallbackHolder.callback;
                // Capabilities are read from the network that is active at run time, not when this
                // task was made, then mapped and delivered to the callback.
                statusListener.deliver(NetworkCapabilitiesMapper.map(((ConnectivityManager) networkCallbackHolder.owner.manager).getNetworkCapabilities(((ConnectivityManager) networkCallbackHolder.owner.manager).getActiveNetwork())));
                return;
            case 14:
                SerialExecutor serialExecutor = (SerialExecutor) target;
                Executor executor = serialExecutor.delegate;
                ConcurrentLinkedQueue concurrentLinkedQueue = serialExecutor.tasks;
                AtomicBoolean atomicBoolean = serialExecutor.running;
                // The compare-and-set lets only one dispatcher run a task at a time; a dispatcher
                // that finds running already true returns at once and leaves the queue to the
                // active one.
                if (atomicBoolean.compareAndSet(false, true)) {
                    try {
                        // Exactly one task is taken per run, even if several are queued.
                        Runnable runnable = (Runnable) concurrentLinkedQueue.poll();
                        if (runnable != null) {
                            runnable.run();
                        }
                    } finally {
                        // The flag is cleared before the queue is checked, and a new dispatcher is
                        // submitted whenever tasks remain, so a task queued while another ran is
                        // still reached; this happens even if the task threw, after which the
                        // exception propagates.
                        atomicBoolean.set(false);
                        if (!concurrentLinkedQueue.isEmpty()) {
                            executor.execute(new TaskDispatcher(serialExecutor, 14));
                        }
                    }
                }
                return;
            case 15:
                FutureCompleter futureCompleter = (FutureCompleter) target;
                // Fails the snapshot future with a fixed message.
                futureCompleter.setException(new Exception("Failed to snapshot: OpenGLRenderer not ready."));
                return;
            case 16:
                ((CloseableHandle) target).close();
                return;
            case 17:
                DestroyTracker destroyTracker = (DestroyTracker) target;
                // The flag is set before notifyChanged so listeners see the new value.
                destroyTracker.destroyed = true;
                destroyTracker.notifyChanged();
                return;
            case 18:
                StopTracker stopTracker = (StopTracker) target;
                // Same order as the destroy case: set the flag, then notify.
                stopTracker.stopped = true;
                stopTracker.notifyChanged();
                return;
            case 19:
                AbstractMap edges = (EdgeMap) ((ConnectionTester) target).scope;
                // A null map means there is nothing to dispose; the map itself is left unchanged
                // after each edge is disposed.
                if (edges != null) {
                    for (OutputEdge edge : (Collection<OutputEdge>) edges.values()) {
                        edge.dispose();
                    }
                }
                return;
            case 20:
                EditorAutoCompletion.CompletionThread.showResults((EditorAutoCompletion.CompletionThread) target);
                return;
            case 21:
                EditorDiagnosticTooltipWindow.showHovered((EditorDiagnosticTooltipWindow) target);
                return;
            case 22:
                ((CodeEditor) target).requestLayoutIfNeeded();
                return;
            case 23:
                EditorStyleDelegate.applyPendingStyles((EditorStyleDelegate) target);
                return;
            case 24:
                ((EditorTextActionWindow) target).displayWindow();
                return;
            case 25:
                ((Stoppable) target).stop();
                return;
            case 26:
                HandlerMessageQueue handlerMessageQueue = (HandlerMessageQueue) target;
                // scheduled is reset before draining, so an event queued from this point on can
                // schedule a new pass instead of being missed.
                handlerMessageQueue.scheduled.set(false);
                BoxTask processor = handlerMessageQueue.processor;
                // With no consumer the queued events are discarded by clear. With one, all queued
                // events are drained into one list and passed in a single call, and an empty drain
                // skips the call.
                EventConsumer consumer = (EventConsumer) processor.startConnectionTest();
                if (consumer != null) {
                    ArrayList arrayList = new ArrayList();
                    handlerMessageQueue.queue.drainTo(arrayList);
                    if (!arrayList.isEmpty()) {
                        Object outcome;
                        // A throw from the consumer is caught and only logged with its message, so
                        // one failed delivery does not stop later passes.
                        try {
                            consumer.accept(arrayList);
                            outcome = Unit.INSTANCE;
                        } catch (Throwable error) {
                            outcome = new FailureWrapper(error);
                        }
                        Throwable exceptionOrNull = Result.exceptionOrNull(outcome);
                        if (exceptionOrNull != null) {
                            LogHelpers.logWithPrefix("dns emitter sink.success failed: ", exceptionOrNull.getMessage(), "BoxCommandClient");
                            return;
                        }
                        return;
                    }
                    return;
                }
                handlerMessageQueue.queue.clear();
                return;
            case 27:
                FontHolder fontHolder = (FontHolder) target;
                fontHolder.owner.fontManager.prefetchDefaultFontManager();
                return;
            case 28:
                // Kind 28 does nothing.
                return;
            // Every kind not listed, negatives included, is treated as a renderer.
            default:
                Renderer renderer = (Renderer) target;
                // Under the renderer's lock the surface holder is dropped and any pending update
                // is detached before it is applied, so it is applied only once.
                synchronized (renderer.lock) {
                    renderer.surfaceHolder = null;
                    PendingUpdate pendingUpdate = renderer.pendingUpdate;
                    if (pendingUpdate != null) {
                        renderer.pendingUpdate = null;
                        renderer.applyUpdate(pendingUpdate);
                    }
                }
                return;
        }
    }
}
