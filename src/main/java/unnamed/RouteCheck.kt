/*
 * Reads the running core's exit groups, follows their selections to a final exit, checks tags
 * against the live groups or the saved config, parses the routing index, and runs one address
 * check at a time. checkAddress first normalizes the address, then needs a started VPN and a core
 * client, then holds checkRunning while the probe runs. buildCheckResult turns the outcome, the
 * failed stage and the findings into advice. Bad input and an unreachable core throw
 * ConnectionException with a code and a message. A VPN that is off or a check already running
 * returns a normal result instead.
 */
package unnamed

import android.content.Context

import com.zallabex.lxbox.appfunctions.RouteInfo

import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Exit-group queries, index parsing and address checks that run through the VPN core.
 */
object RouteCheck {

    /** Set while an address check runs; only one check runs at a time. */
    val checkRunning = AtomicBoolean(false)

    /** Exit groups of the running core by tag; `null` if the VPN is off or the core is not reachable. */
    @Suppress("UNCHECKED_CAST")
    fun readOutboundGroups(): LinkedHashMap<String, OutboundGroup>? {
        // The VPN state is checked before the core client, so an off VPN never touches the core.
        if (!isVpnStarted()) return null
        val service = BoxServiceHolder.activeService() ?: return null
        // A null group list makes the whole result null, not an empty map, so callers can tell "no
        // core data" from "no groups".
        val groups = AppLog.getGroupsList(AppLog.ensurePingClient(service.commandClientRef))
            ?: return null
        val map = LinkedHashMap<String, OutboundGroup>()
        for (g in groups as List<Map<String, Any?>>) {
            // Groups without a string tag are skipped, and items without a string tag drop out of
            // members.
            val tag = g["tag"] as? String ?: continue
            val items = (g["items"] as? List<Map<String, Any?>>).orEmpty()
                .mapNotNull { it["tag"] as? String }
            // If itemsTotal is missing, the count of items is used, which makes the list complete.
            // For example, 3 member tags with itemsTotal 5 give itemsComplete false.
            val total = (g["itemsTotal"] as? Number)?.toInt() ?: items.size
            // With a duplicate tag, the later group replaces the earlier one, but LinkedHashMap
            // keeps the first position.
            map[tag] = OutboundGroup(
                tag = tag,
                selected = g["selected"] as? String ?: "",
                members = items,
                itemsComplete = items.size >= total,
                selectable = g["selectable"] as? Boolean ?: false,
            )
        }
        return map
    }

    /** Follows `selected` of groups to the final exit; `""` if [tag] is not a known group. */
    fun resolveFinalTag(groups: LinkedHashMap<String, OutboundGroup>, tag: String): String {
        // The walk starts at the named group's selection, not at the tag itself.
        var current = groups[tag]?.selected ?: return ""
        // The start tag is in seen, so a cycle stops at the repeated tag. For example, A→B→C,
        // where C is not a group, returns C. A→B→A returns A.
        val seen = mutableSetOf(tag)
        while (current.isNotEmpty()) {
            if (!seen.add(current)) break
            val g = groups[current] ?: break
            // A group with an empty selection ends the walk at that group's own tag.
            if (g.selected.isEmpty()) break
            current = g.selected
        }
        return current
    }

    /**
     * Returns the trimmed tag if it is known: in [groups] when given, otherwise as a group in the
     * saved config; `null` if no such tag.
     */
    fun validateTag(groups: LinkedHashMap<String, *>?, tag: String): String? {
        val clean = tag.trim()
        if (clean.isEmpty()) return null
        // A given map is the only source. Without one, the saved config counts a tag as known only
        // when it is a selector or urltest outbound.
        val known = if (groups != null) groups.containsKey(clean) else getGroupMembers(clean) != null
        return if (known) clean else null
    }

    /** Members of a selector or urltest outbound by tag, from the saved config; `null` if there is none. */
    fun getGroupMembers(tag: String): List<String>? = try {
        // The config file is read only when nothing is cached, and a successful read fills the
        // cache. A failed read falls back to "{}", which has no outbounds and gives null.
        val raw = NotificationStrings.cachedConfig
            ?: AppContextUtils.readTextOrNull(AppContextUtils.configFile())
                ?.also { NotificationStrings.cachedConfig = it }
            ?: "{}"
        val outbounds = JSONObject(raw).optJSONArray("outbounds")
        var members: List<String>? = null
        if (outbounds != null) for (i in 0 until outbounds.length()) {
            val ob = outbounds.optJSONObject(i) ?: continue
            // The first outbound with a matching tag decides the result. The loop breaks there
            // even when its type is not a group, so that tag gives null.
            if (ob.optString("tag") != tag) continue
            val type = ob.optString("type")
            if (type == "selector" || type == "urltest") {
                val arr = ob.optJSONArray("outbounds")
                // A group without a member array gives an empty list, not null, so the tag still
                // counts as known.
                members = if (arr == null) emptyList()
                else (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotEmpty() }
            }
            break
        }
        members
    } catch (e: Throwable) { null }

    /** Builds a summary map in the tool response format. */
    fun buildSummary(
        outcome: String,
        country: String = "",
        ip: String = "",
        exit: String = "",
        error: String = "",
    ): Map<String, Any?> =
        mapOf("outcome" to outcome, "country" to country, "ip" to ip, "exit" to exit, "error" to error)

    /**
     * Searches exits for a text of at least 2 characters after trimming; shorter text throws
     * invalid_argument. The search itself runs on the IO dispatcher.
     */
    suspend fun searchExits(context: Context, query: String): Any? {
        val clean = query.trim()
        if (clean.length < 2) throw ConnectionException(
            "invalid_argument",
            "The search text must have at least 2 characters.",
        )
        return withContext(Dispatchers.IO) { ExitSearch.find(context, clean) }
    }

    /** Parses the routing index JSON; throws if it is blank or not a JSON object. */
    @Throws(ConnectionException::class)
    fun parseIndex(json: String): RouteIndex {
        // Blank text and text that JSONObject cannot parse both end as null, so they raise the
        // same invalid_argument error below.
        val index = if (json.isBlank()) null else runCatching { JSONObject(json) }.getOrNull()?.let { root ->
            val directions = IndexJson.objects(root.optJSONArray("directions")).mapNotNull { item ->
                val tag = item.optString("tag")
                // Directions without a tag are dropped. A missing enabled flag counts as enabled.
                if (tag.isEmpty()) null
                else DirectionEntry(
                    tag,
                    item.optString("name"),
                    item.optBoolean("enabled", true),
                    IndexJson.strings(item.optJSONArray("exits")),
                )
            }
            val connections = IndexJson.objects(root.optJSONArray("connections")).mapNotNull { item ->
                val id = item.optString("id")
                // Connections without an id are dropped. A missing enabled flag counts as enabled
                // here too.
                if (id.isEmpty()) null
                else ConnectionEntry(
                    id,
                    item.optString("name"),
                    item.optString("type"),
                    item.optBoolean("enabled", true),
                )
            }
            // App rules are all kept, even without a name. A missing conditional flag counts as
            // false.
            val appRules = IndexJson.objects(root.optJSONArray("app_rules")).map { item ->
                AppRuleEntry(
                    item.optString("name"),
                    IndexJson.strings(item.optJSONArray("packages")),
                    IndexJson.strings(item.optJSONArray("package_regexes")),
                    item.optString("outbound"),
                    item.optBoolean("conditional", false),
                )
            }
            // A missing route_final becomes an empty string through optString.
            RouteIndex(root.optString("route_final"), directions, connections, appRules)
        }
        return index ?: throw ConnectionException("invalid_argument", "The index is empty or not valid JSON.")
    }

    /** The core client of the running VPN; throws if the VPN is off or the core is not reachable. */
    @Throws(ConnectionException::class)
    fun requireCore(): BoxService {
        // An off VPN and a missing client give different codes, vpn_off and core_error.
        if (!isVpnStarted()) throw ConnectionException("vpn_off", "The VPN is off. Start it first.")
        return BoxServiceHolder.activeService()
            ?: throw ConnectionException("core_error", "The VPN core is not reachable yet. Try again in a few seconds.")
    }

    /**
     * Only the Started state counts as started; every other state counts as off.
     */
    fun isVpnStarted(): Boolean = VpnHolder.state.status == TunnelStatus.Started

    /** Builds the result of an address check, with advice chosen from the outcome, stage and findings. */
    fun buildCheckResult(
        outcome: String,
        failedStage: String,
        error: String,
        httpStatus: Int,
        elapsedMs: Int,
        route: RouteInfo,
        findings: List<String>,
        dnsServer: String,
    ): Map<String, Any?> {
        // The advice is chosen in order. Timeout, busy and vpn_off come first. The
        // excluded_from_vpn finding comes next and beats even an ok outcome, then a blocked route,
        // then ok, then the failed stage. For example, ok with httpStatus 404 reports that the
        // site answered with an error.
        val advice = when (outcome) {
            "timeout" -> "The check did not finish in time. Repeat it; if it times out again, switch to another exit."
            "busy" -> "Another check is running. Repeat the check in a few seconds."
            "vpn_off" -> "The VPN is off. Start it and repeat the check."
            else -> when {
                "excluded_from_vpn" in findings ->
                    "This app is excluded from the VPN, so its traffic bypasses L\u00d7Box. Change the app list in the VPN settings if it should go through the VPN."
                route.blocked -> "A routing rule blocks this address."
                outcome == "ok" ->
                    if (httpStatus >= 400) "The site answered with an error itself; the network path works."
                    else "The address opens through this route."
                else -> {
                    // Any finding that starts with "fakeip_" counts as a mismatch, but it is only
                    // used for the dns stage.
                    val fakeIpMismatch = findings.any { it.startsWith("fakeip_") }
                    when (failedStage) {
                        "tunnel", "connect" -> when {
                            "reality_not_recognized" in findings ->
                                "The exit server does not accept the connection settings. Update the subscription or switch to another exit."
                            "quic_rejected" in findings ->
                                "The network blocks QUIC to the exit server. Switch to an exit with another protocol."
                            // The protocol findings are checked before the direct flag, so they
                            // win on a direct route as well.
                            route.direct ->
                                "The site does not accept connections on the direct route. Check the address or route it through a VPN exit."
                            else -> "The exit server does not respond. Switch to another exit."
                        }
                        "dns" -> when {
                            fakeIpMismatch -> "Cached DNS answers do not match. Restart the VPN and repeat the check."
                            // A named DNS server is only mentioned when there is no fakeip
                            // mismatch.
                            dnsServer.isNotEmpty() ->
                                "The DNS server \"$dnsServer\" does not respond. Check the DNS servers in L\u00d7Box."
                            else -> "The name does not resolve. Check the DNS servers in L\u00d7Box or try another exit."
                        }
                        "tls" ->
                            if (route.direct) "The site refuses the secure connection. Check the address or route it through a VPN exit."
                            else "The site refuses the secure connection through this exit. Try another exit or a direct route."
                        "http" ->
                            if (route.direct) "The site accepted the connection but did not answer. Try again later or route it through a VPN exit."
                            else "The site accepted the connection but did not answer. Try again later or switch to another exit."
                        "route" -> "Routing failed for this address. Check the routing rules in L\u00d7Box."
                        else -> "The check failed. Repeat it or switch to another exit."
                    }
                }
            }
        }
        // The route fields are nested in their own map. The error text is passed through, and
        // advice is always set.
        return mapOf(
            "outcome" to outcome,
            "failed_stage" to failedStage,
            "error" to error,
            "http_status" to httpStatus,
            "elapsed_ms" to elapsedMs,
            "route" to mapOf(
                "direction" to route.direction,
                "exit" to route.exit,
                "direct" to route.direct,
                "blocked" to route.blocked,
            ),
            "findings" to findings,
            "advice" to advice,
        )
    }

    /** A check result that carries only an outcome. */
    fun simpleResult(outcome: String): Map<String, Any?> =
        buildCheckResult(outcome, "", "", 0, 0, RouteInfo("", "", false, false), emptyList(), "")

    /** Checks an http(s) address through the given exit; one check at a time. */
    suspend fun checkAddress(context: Context, address: String?, exit: String?): Any? {
        // A null address becomes empty, which fails validation and throws invalid_argument.
        val input = address?.trim() ?: ""
        val url = run {
            if (input.isEmpty()) return@run null
            // No whitespace or control characters anywhere in the address.
            if (input.any { it.isWhitespace() || Character.getType(it) == Character.CONTROL.toInt() }) return@run null
            val full = if (input.contains("://")) input else "https://$input"
            val scheme = full.substringBefore("://").lowercase(Locale.ROOT)
            if (scheme != "http" && scheme != "https") return@run null
            val authority = full.substringAfter("://", full)
                .substringBefore('/')
                .substringBefore('?')
                .substringBefore('#')
            val host = authority.substringAfterLast('@', authority)
            if (host.isEmpty() || host.startsWith(":")) null else full
        } ?: throw ConnectionException("invalid_argument", "The address must be an http or https URL.")
        // The address is validated before the VPN state, so bad input throws even when the VPN is
        // off, while an off VPN returns a result.
        if (!isVpnStarted()) return simpleResult("vpn_off")
        // The client can still be missing here, which throws core_error.
        val core = requireCore()
        // Only the caller that switches the flag from false to true runs a check; any other caller
        // gets busy at once.
        if (!checkRunning.compareAndSet(false, true)) return simpleResult("busy")
        try {
            // runInterruptible lets cancellation interrupt the blocking probe on its IO thread.
            return runInterruptible(Dispatchers.IO) { RouteProbe.run(core, url, exit, context) }
        } finally {
            // The flag is cleared in finally, so a failed or cancelled probe does not leave checks
            // blocked.
            checkRunning.set(false)
        }
    }

}
