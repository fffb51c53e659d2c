/*
 * Runs one of sixteen commands against a BoxService, picked by kind, so each command can be queued
 * as a BoxTask. The commands share the owner's state: atomic references to the current clients and
 * subscriptions, generation counters bumped on each new connection, the pendingCount of screen
 * users, and the statusPaused and screenPaused flags. A replaced client is always swapped out
 * first and disconnected after, and a failed disconnect of the old client is ignored. Every case
 * returns Unit.INSTANCE, and cases 0 and 9 log connection failures instead of throwing them.
 */
package unnamed;

import android.util.Log;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.CommandClientOptions;
import io.nekohasekai.libbox.TailscaleStatusSubscription;
import kotlin.Unit;

public final class BoxCommandTask implements BoxTask {
    public final BoxService owner;
    public final int kind;

    public BoxCommandTask(BoxService owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final Object startConnectionTest() {
        Throwable err;
        switch (this.kind) {
            // The status client is started first, then the generation counter is bumped so that
            // the handler built below carries this attempt's number.
            case 0: {
                Throwable error;
                BoxService svc = this.owner;
                Unit result = Unit.INSTANCE;
                svc.startStatusClient();
                final int gen = svc.tailscaleGeneration.incrementAndGet();
                Object swapOutcome = null;
                try {
                    CommandClient cc = new CommandClient(new CommandHandler(0), new CommandClientOptions());
                    cc.connect();
                    // getAndSet publishes the new client before the old one is dropped.
                    CommandClient prevClient = (CommandClient) svc.tailscaleClient.getAndSet(cc);
                    if (prevClient != null) {
                        try {
                            prevClient.disconnect();
                        } catch (Throwable th) {
                        }
                    }
                    // The subscription handler gets gen. The previous subscription is swapped out
                    // and closed, and a failure to close it is wrapped and can reach the warning
                    // below.
                    TailscaleStatusSubscription subscription = cc.subscribeTailscaleStatus(new BoxCommandHandler(svc, gen, 1));
                    TailscaleStatusSubscription prev = (TailscaleStatusSubscription) svc.tailscaleSubscription.getAndSet(subscription);
                    if (prev != null) {
                        Object closeResult;
                        try {
                            prev.close();
                            closeResult = result;
                        } catch (Throwable th2) {
                            closeResult = new FailureWrapper(th2);
                        }
                        swapOutcome = new BoxedResult(closeResult);
                    }
                    error = BoxedResult.exceptionOrNull(swapOutcome);
                    if (error != null) {
                        Log.w("BoxCommandClient", "startTailscaleStatus failed (gen=" + gen + "): " + error.getMessage());
                    }
                } catch (Throwable th2) {
                    // Failures from creating, connecting or subscribing land here and are logged
                    // with the generation. If connect throws, the new client is never stored.
                    error = BoxedResult.exceptionOrNull(new FailureWrapper(th2));
                    if (error != null) {
                        Log.w("BoxCommandClient", "startTailscaleStatus failed (gen=" + gen + "): " + error.getMessage());
                    }
                }
                return result;
            }
            case 1: {
                this.owner.startStatusClient();
                return Unit.INSTANCE;
            }
            case 2: {
                this.owner.stopStatusClient();
                return Unit.INSTANCE;
            }
            case 3: {
                this.owner.startProfiler();
                return Unit.INSTANCE;
            }
            case 4: {
                this.owner.stopProfiler();
                return Unit.INSTANCE;
            }
            case 5: {
                // On reopen the screen user count is zeroed, both pauses are cleared, and the
                // screen and ping clients are dropped. Polling is reset to 500000000 ns, that is
                // 0.5 s, before a reconnect if the service is running.
                this.owner.pendingCount.set(0);
                this.owner.screenPaused = false;
                PluginHelpers.disconnectClient(this.owner.screenClient, "resyncForReopen");
                PluginHelpers.disconnectClient(this.owner.pingClient, "resyncForReopen");
                this.owner.statusPaused = false;
                this.owner.pollIntervalNanos = 500000000L;
                if (this.owner.running) {
                    this.owner.reconnect();
                }
                return Unit.INSTANCE;
            }
            case 6: {
                // Resumes only when status was paused, so a repeated resume does not reconnect
                // twice.
                if (this.owner.statusPaused) {
                    this.owner.statusPaused = false;
                    if (this.owner.running) {
                        this.owner.reconnect();
                    }
                }
                return Unit.INSTANCE;
            }
            case 7: {
                this.owner.reconnect();
                return Unit.INSTANCE;
            }
            case 8: {
                // Resuming the screen restarts only when the service is running and at least one
                // screen user is counted. With pendingCount 0, nothing is scheduled.
                if (this.owner.screenPaused) {
                    this.owner.screenPaused = false;
                    if (this.owner.running && this.owner.pendingCount.get() > 0) {
                        this.owner.scheduleRestart();
                    }
                }
                return Unit.INSTANCE;
            }
            case 9: {
                Unit result2 = Unit.INSTANCE;
                if (this.owner.running) {
                    // A new profiler generation is taken and any pending ping is cancelled before
                    // the client is built. When the service is not running, the whole case is
                    // skipped.
                    final int gen2 = this.owner.profilerGeneration.incrementAndGet();
                    BoxService.cancelPing(this.owner.pendingPing);
                    Object swapOutcome = null;
                    try {
                        CommandClientOptions commands = new CommandClientOptions();
                        commands.addCommand(4);
                        commands.addCommand(6);
                        commands.setDNSIncludeAnswers(true);
                        CommandClient cc2 = new CommandClient(new ProfilerCallback(this.owner, gen2, 0), commands);
                        cc2.connect();
                        if (this.owner.running) {
                            // The new client replaces the stored one only while running. The old
                            // one is disconnected afterwards, and a failure there is captured for
                            // the warning below.
                            CommandClient prevClient2 = (CommandClient) this.owner.profilerClient.getAndSet(cc2);
                            if (prevClient2 != null) {
                                try {
                                    prevClient2.disconnect();
                                    swapOutcome = new BoxedResult(result2);
                                } catch (Throwable th3) {
                                    swapOutcome = new BoxedResult(new FailureWrapper(th3));
                                }
                            }
                            err = BoxedResult.exceptionOrNull(swapOutcome);
                            if (err != null) {
                                Log.w("BoxCommandClient", "connectProfiler failed (gen=" + gen2 + "): " + err.getMessage());
                            }
                        } else {
                            // stopped while connecting: drop the new client
                            try {
                                cc2.disconnect();
                            } catch (Throwable th4) {
                            }
                        }
                    } catch (Throwable th5) {
                        // Failures while building or connecting the profiler client are logged
                        // with gen2, and the stored client stays unchanged.
                        err = BoxedResult.exceptionOrNull(new FailureWrapper(th5));
                        if (err != null) {
                            Log.w("BoxCommandClient", "connectProfiler failed (gen=" + gen2 + "): " + err.getMessage());
                        }
                    }
                }
                return result2;
            }
            case 10: {
                // Cases 10 and 14 keep a count of screen users. For example, two case-14 tasks
                // move the count from 0 to 1, which schedules a restart unless the screen is
                // paused, and then from 1 to 2, which does nothing. Two case-10 tasks then move it
                // from 2 to 1 and from 1 to 0, and only the last one disconnects the screen
                // client.
                int newVal = this.owner.pendingCount.updateAndGet(new ClampedDecrement());
                if (newVal == 0) {
                    PluginHelpers.disconnectClient(this.owner.screenClient, "disconnectScreen");
                }
                return Unit.INSTANCE;
            }
            case 11: {
                // Pausing is idempotent here and in case 12: the flag is set and the client
                // disconnected only on the first call.
                if (!this.owner.statusPaused) {
                    this.owner.statusPaused = true;
                    PluginHelpers.disconnectClient(this.owner.statusClient, "pauseStatus");
                }
                return Unit.INSTANCE;
            }
            case 12: {
                if (!this.owner.screenPaused) {
                    this.owner.screenPaused = true;
                    PluginHelpers.disconnectClient(this.owner.screenClient, "pauseScreen");
                }
                return Unit.INSTANCE;
            }
            case 13: {
                // Reconnects only when the service is running and status is not paused, unlike
                // case 7, which reconnects unconditionally.
                if (this.owner.running) {
                    if (!this.owner.statusPaused) {
                        this.owner.reconnect();
                    }
                }
                return Unit.INSTANCE;
            }
            case 14: {
                // Only the step up from zero schedules a restart. The count still rises while the
                // screen is paused, so a later resume in case 8 sees it above zero.
                int prev2 = this.owner.pendingCount.getAndIncrement();
                if (prev2 == 0 && !this.owner.screenPaused) {
                    this.owner.scheduleRestart();
                }
                return Unit.INSTANCE;
            }
            case 15: {
                PluginHelpers.disconnectClient(this.owner.profilerClient, "disconnectProfiler");
                return Unit.INSTANCE;
            }
            default: {
                // Any other kind reconnects when the service is running.
                if (this.owner.running) {
                    this.owner.reconnect();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
