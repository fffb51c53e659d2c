/*
 * Answers assistant function calls for the VPN app. Each public suspend method checks the on/off
 * preference with ensureEnabled and runs its work inside runAction, which counts the call for
 * KeepAlive and turns ConnectionException codes into request or app failures. Query methods
 * delegate to AppFunctionInvoker and unpack the returned maps through MapFields into typed
 * results. startVpn and stopVpn instead drive BoxVpnService directly, then wait on
 * VpnHolder.states until the target lifecycle state arrives or 15 s pass. The coroutine scope
 * exists only between onCreate and onDestroy.
 */
package com.zallabex.lxbox.appfunctions

import android.app.appfunctions.AppFunctionException
import android.content.Context
import android.net.VpnService
import android.os.Bundle
import android.util.Log
import com.zallabex.lxbox.vpn.BootReceiver
import com.zallabex.lxbox.vpn.BoxVpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.ApiResult
import unnamed.DispatcherProvider
import unnamed.AppFailure
import unnamed.ConnectionException
import unnamed.AppFunctionInvoker
import unnamed.AppFunctionService
import unnamed.AppContextUtils
import unnamed.NotificationStrings
import unnamed.KeepAlive
import unnamed.TunnelStatus
import unnamed.MapFields
import unnamed.RequestFailure
import unnamed.StartPlan
import unnamed.StatusLabels
import unnamed.VpnHolder

/**
 * Exposes L×Box VPN controls to the AI assistant.
 */
class LxBoxAppFunctionService : AppFunctionService() {

    /**
     * Assigned in onCreate and cancelled in onDestroy, so reading it outside that window throws or
     * yields a cancelled scope.
     */
    lateinit var scope: CoroutineScope

    override fun onCreate() {
        super.onCreate()
        // SupervisorJob keeps one failing child coroutine from cancelling its siblings or the
        // scope itself.
        scope = CoroutineScope(SupervisorJob() + DispatcherProvider.background)
    }

    override fun onDestroy() {
        // Cancels every coroutine still running in the scope before the service is torn down.
        scope.cancel()
        super.onDestroy()
    }

    // ── fetchStatus ───────────────────────────────────────────────────────

    suspend fun fetchStatus(): ApiResponse {
        ensureEnabled()
        // The service itself is passed as the Context for the invoker call.
        val result = runAction { AppFunctionInvoker.fetchStatus(this) }
        return ApiResponse(result.status, result.body)
    }

    // ── requestApi ────────────────────────────────────────────────────────

    suspend fun requestApi(
        method: String,
        path: String,
        body: String
    ): ApiResponse {
        ensureEnabled()
        val result = runAction {
            AppFunctionInvoker.request(method, path, this, body)
        }
        return ApiResponse(result.status, result.body)
    }

    // ── findApps ──────────────────────────────────────────────────────────

    suspend fun findApps(
        query: String,
    ): List<AppMatch> {
        ensureEnabled()
        val result = runAction { AppFunctionInvoker.findApps(this, query) }
        // Each entry becomes an AppMatch built from its "package" and "label" fields.
        return result.map { AppMatch(MapFields.stringAt("package", it), MapFields.stringAt("label", it)) }
    }

    // ── startVpn ──────────────────────────────────────────────────────────

    /**
     * Starts the VPN tunnel unless it is already running, the VPN permission
     * was revoked, or no configuration is present.
     */
    suspend fun startVpn(): VpnState = runAction {
        ensureEnabled()
        val context = applicationContext
        // True only when the permission was granted before, as recorded via BootReceiver, and
        // VpnService.prepare now returns a consent intent instead of null. If the permission was
        // never granted, this stays false and the plan can still reach Start.
        val permissionRevoked = BootReceiver.wasVpnGranted(context) && VpnService.prepare(context) != null
        val status = VpnHolder.state.status
        // Looks up the config in order: the in-memory cache, then the current config file (caching
        // it on success), then the literal "{}".
        val config = NotificationStrings.cachedConfig
            ?: AppContextUtils.readTextOrNull(AppContextUtils.configFile())?.also { NotificationStrings.cachedConfig = it }
            ?: "{}"
        val trimmed = config.trim()
        // Blank text and a bare "{}" both count as no config. For example, "  {}  " trims to "{}"
        // and gives NoConfig, while "{ }" still counts as a config.
        val hasConfig = trimmed.isNotEmpty() && trimmed != "{}"
        // The checks are ordered, so a tunnel that is Starting or Started returns its state even
        // if the permission is revoked or the config is empty.
        val plan: StartPlan = when {
            status == TunnelStatus.Started || status == TunnelStatus.Starting -> StartPlan.AlreadyRunning
            permissionRevoked -> StartPlan.NoPermission
            !hasConfig -> StartPlan.NoConfig
            else -> StartPlan.Start
        }
        // This reads the status a second time, so the logged value can differ from the one the
        // plan was based on.
        Log.d("LxBoxAppFunctions", "startVpn: ${plan::class.simpleName}, status=${VpnHolder.state.status}")
        when (plan) {
            StartPlan.AlreadyRunning -> buildVpnState()
            StartPlan.NoPermission -> throw AppFailure(
                3500,
                "VPN permission is not granted. Open L\u00d7Box and connect once.",
                Bundle.EMPTY
            )
            StartPlan.NoConfig -> throw RequestFailure("No configuration. Open L\u00d7Box and add a server.", 1)
            StartPlan.Start -> {
                BoxVpnService.start(context)
                // Returns the state once it reaches Started or the 15 s wait ends, whichever comes
                // first, so the caller must read the returned status to learn whether the start
                // succeeded.
                awaitVpnState(TunnelStatus.Started)
            }
        }
    }

    // ── stopVpn ───────────────────────────────────────────────────────────

    /**
     * Stops the running VPN tunnel. If it is already stopped, the current
     * state is returned without stopping it again.
     */
    suspend fun stopVpn(): VpnState = runAction {
        // ensureEnabled runs inside runAction here, so even a refusal is counted and followed by a
        // keep-alive release.
        ensureEnabled()
        Log.d("LxBoxAppFunctions", "stopVpn: status=${VpnHolder.state.status}")
        // Only Stopped skips the stop; any other status, including Stopping, still calls
        // BoxVpnService.stop.
        if (VpnHolder.state.status == TunnelStatus.Stopped) {
            return@runAction buildVpnState()
        }
        BoxVpnService.stop(applicationContext)
        awaitVpnState(TunnelStatus.Stopped)
    }

    // ── selectExit ────────────────────────────────────────────────────────

    suspend fun selectExit(
        direction: String,
        exit: String,
    ): ExitSelection {
        ensureEnabled()
        // The selected direction and exit are read back from the invoker's reply, together with
        // whether the selection changed.
        val map = runAction { AppFunctionInvoker.selectExit(this, direction, exit) }
        return ExitSelection(
            MapFields.stringAt("direction", map),
            MapFields.stringAt("exit", map),
            MapFields.boolAt("changed", map)
        )
    }

    // ── listExits ─────────────────────────────────────────────────────────

    suspend fun listExits(
        direction: String,
        filter: String
    ): ExitList {
        ensureEnabled()
        // Together, total and truncated show whether the exits list holds fewer entries than
        // actually matched.
        val map = runAction { AppFunctionInvoker.listExits(this, direction, filter) }
        return ExitList(
            MapFields.stringAt("direction", map),
            MapFields.listAt("exits", map),
            MapFields.intAt("total", map),
            MapFields.boolAt("truncated", map)
        )
    }

    // ── checkExit ─────────────────────────────────────────────────────────

    suspend fun checkExit(
        whoseTraffic: String
    ): ExitCheck {
        ensureEnabled()
        val map = runAction { AppFunctionInvoker.checkExit(this, whoseTraffic) }
        return ExitCheck(
            MapFields.stringAt("outcome", map),
            MapFields.stringAt("country", map),
            MapFields.stringAt("ip", map),
            MapFields.stringAt("exit", map),
            MapFields.stringAt("error", map)
        )
    }

    // ── checkUrl ──────────────────────────────────────────────────────────

    suspend fun checkUrl(
        url: String,
        selfRouting: String
    ): UrlCheckReport {
        ensureEnabled()
        val report = runAction { AppFunctionInvoker.checkUrl(this, url, selfRouting) }
        @Suppress("UNCHECKED_CAST")
        val route = report["route"] as? Map<String, Any?> ?: emptyMap()
        return UrlCheckReport(
            MapFields.stringAt("outcome", report),
            MapFields.stringAt("failed_stage", report),
            MapFields.stringAt("error", report),
            MapFields.intAt("http_status", report),
            MapFields.intAt("elapsed_ms", report),
            RouteInfo(
                MapFields.stringAt("direction", route),
                MapFields.stringAt("exit", route),
                MapFields.boolAt("direct", route),
                MapFields.boolAt("blocked", route)
            ),
            MapFields.listAt("findings", report),
            MapFields.stringAt("advice", report)
        )
    }

    // ── helpers ───────────────────────────────────────────────────────────

    fun buildVpnState(): VpnState = VpnState(StatusLabels.label(VpnHolder.state.status))

    /**
     * Waits up to 15 s for the VPN to reach [target], then returns the
     * current state whether or not it was reached.
     */
    suspend fun awaitVpnState(target: TunnelStatus): VpnState {
        withTimeoutOrNull(15_000L) {
            // Suspends until a state with the target status is emitted. The match itself is
            // discarded, and on timeout withTimeoutOrNull returns null without throwing.
            VpnHolder.states.first { it.status == target }
        }
        // The state is re-read after the wait, so the result reflects the current status, not
        // necessarily the target.
        return buildVpnState()
    }

    fun ensureEnabled() {
        // The flag defaults to false, so assistant control stays off until the preference is
        // written as true.
        if (!applicationContext.getSharedPreferences("boxvpn_boot", Context.MODE_PRIVATE)
                .getBoolean("appfunctions_enabled", false)
        ) {
            throw RequestFailure(
                AppFunctionException.ERROR_DISABLED,
                "AI assistant control is turned off in L\u00d7Box settings.",
                Bundle.EMPTY
            )
        }
    }

    /**
     * Runs [block] while the process is kept alive and translates assistant
     * error codes into AppFunction errors.
     */
    suspend fun <T> runAction(block: suspend () -> T): T = runWithKeepAlive { mapAssistantErrors(block) }

    /**
     * Only ConnectionException is translated; every other exception passes through unchanged.
     */
    suspend fun <T> mapAssistantErrors(block: suspend () -> T): T {
        try {
            return block()
        } catch (e: ConnectionException) {
            val code = e.code
            Log.d("LxBoxAppFunctions", "assistant error: $code")
            // A null message becomes an empty string, so each failure thrown below always carries
            // a non-null text.
            val message = e.message ?: ""
            // For example, "vpn_off" and "app_not_open" both map to an AppFailure with code 3501,
            // and any code not listed falls to a plain AppFailure with the message.
            when (code) {
                "busy" -> throw RequestFailure(1501, message, Bundle.EMPTY)
                "invalid_argument" -> throw RequestFailure(message, 3)
                "vpn_off", "app_not_open" -> throw AppFailure(3501, message, Bundle.EMPTY)
                "not_found" -> throw RequestFailure(message, 1)
                else -> throw AppFailure(message)
            }
        }
    }

    /**
     * Counts the running call while [block] executes; afterwards schedules
     * a keep-alive release 5 s later.
     */
    suspend fun <T> runWithKeepAlive(block: suspend () -> T): T {
        // Incremented before the block runs, so the count covers the whole call.
        KeepAlive.activeCalls.incrementAndGet()
        try {
            return block()
        } finally {
            // The finally block runs after success, failure or cancellation alike, so the counter
            // always returns to its prior value and a release is always scheduled 5 s later.
            KeepAlive.activeCalls.decrementAndGet()
            KeepAlive.scheduleRelease(applicationContext, 5000L, false)
        }
    }
}
