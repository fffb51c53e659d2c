/*
 * Runs a connection test through the libbox handler callbacks and turns what it collects into a
 * report map. The same untyped fields are reused for other jobs, chosen by the constructor, and
 * each method casts them to the types it expects. For the test callbacks, onStage records stages
 * by id in first-arrival order, onResult and onError each keep only the first value, and both
 * release a latch so a waiter can call buildReport. offerResult hands the newest value to a
 * Handler from the same fields.
 */
package unnamed

import android.os.Handler

import com.zallabex.lxbox.appfunctions.RouteInfo

import io.nekohasekai.libbox.ConnectionTestAttr
import io.nekohasekai.libbox.ConnectionTestAttrIterator
import io.nekohasekai.libbox.ConnectionTestFinding
import io.nekohasekai.libbox.ConnectionTestFindingIterator
import io.nekohasekai.libbox.ConnectionTestHandler
import io.nekohasekai.libbox.ConnectionTestResult
import io.nekohasekai.libbox.ConnectionTestStage

import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class ConnectionTester : ConnectionTestHandler {

    /**
     * Holds the test target string, a Handler, a latch, a task context or a surface, depending on
     * which constructor or caller filled it; every method casts it, so a mismatched role throws
     * ClassCastException.
     */
    @JvmField
    var target: Any? = null
    @JvmField
    var collector: Any? = null
    @JvmField
    var queue: Any? = null
    @JvmField
    var scope: Any? = null
    @JvmField
    var sink: Any? = null

    constructor()

    /**
     * Sets up Handler coalescing: queue holds at most the latest value, scope is the posted flag
     * and sink is the runnable that offerResult posts.
     */
    constructor(target: Handler, collector: BoxTask) {
        this.target = target
        this.collector = collector
        this.queue = LinkedBlockingQueue<Any>()
        this.scope = AtomicBoolean(false)
        this.sink = DrainRunnable(this, 8)
    }

    /**
     * Clearing before offering keeps only the newest value pending.
     */
    fun offerResult(value: Any?) {
        val pending = queue as LinkedBlockingQueue<Any?>
        pending.clear()
        pending.offer(value)
        val atomicBool = scope as AtomicBoolean
        // Posts the drain runnable only when the flag goes from false to true, so offers made
        // before the flag is cleared again share one post.
        if (atomicBool.compareAndSet(false, true)) {
            (target as Handler).post(sink as DrainRunnable)
        }
    }

    @Throws(ConnectionException::class)
    fun buildReport(reportErrors: Boolean): Map<*, *> {
        val nodesById = collector as ConcurrentHashMap<Int, StageRecord>
        val order = queue as ConcurrentLinkedQueue<Int>
        val list = ArrayList<StageRecord>()
        for (num in order) {
            val node = nodesById[num]
            if (node != null) {
                list.add(node)
            }
        }

        // A top-level route stage is preferred, any route stage is the fallback
        var route: StageRecord? = null
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.kind != "route") continue
            val parent = next.parent
            // A parent of 0 or of itself marks a top-level stage.
            if (parent == 0 || parent == next.id) {
                route = next
                break
            }
        }
        if (route == null) {
            val iterator2 = list.iterator()
            while (iterator2.hasNext()) {
                val next = iterator2.next()
                if (next.kind == "route") {
                    route = next
                    break
                }
            }
        }

        val routeInfo: RouteInfo
        if (route == null) {
            routeInfo = RouteInfo("", "", false, false)
        } else {
            val action = route.attr("action")
            val outbound = route.attr("outbound")
            val outboundType = route.attr("outbound_type")
            // Blocking takes precedence, so a rejected route is never also reported as direct.
            val blocked = action.equals("reject", false) || outboundType == "block"
            val direct = !blocked && (outboundType == "direct" || outbound == "direct-out")

            if (!blocked && !direct && outbound.length != 0) {
                // Follow the selected member of each group until no further selection exists
                val seen = HashSet<String>()
                var current = outbound
                // The seen set stops loops among groups. For example, outbound "proxy" whose group
                // selects "hk", whose group selects "hk-1", ends at "hk-1". If A selects B and B
                // selects A, the walk returns to A and ends.
                while (seen.add(current)) {
                    val iterator3 = list.iterator()
                    var group: StageRecord? = null
                    while (iterator3.hasNext()) {
                        val next = iterator3.next()
                        if (next.kind == "group" && next.subject == current) {
                            group = next
                            break
                        }
                    }
                    if (group == null) break
                    val selected = group.attr("selected")
                    if (selected.length <= 0) break
                    current = selected
                }

                // When no group moved the selection, the first dial stage with a subject stands in
                // as the resolved outbound.
                if (current == outbound) {
                    val iterator4 = list.iterator()
                    while (iterator4.hasNext()) {
                        val node = iterator4.next()
                        if (node.kind == "dial" && node.subject.length > 0) {
                            current = node.subject
                            break
                        }
                    }
                }
                // An empty resolved name means nothing beyond the outbound itself was found.
                val resolved = if (current == outbound) "" else current

                routeInfo = RouteInfo(CommandConstants.truncate(64, outbound), CommandConstants.truncate(64, resolved), false, false)
            } else {
                routeInfo = RouteInfo("", "", direct, blocked)
            }
        }

        // A null result means onResult never stored one, so the outcome comes from any recorded
        // error.
        val completed = (scope as AtomicReference<CompletedInfo?>).get()
        if (completed == null) {
            val recordedError = (sink as AtomicReference<String?>).get()
            if (reportErrors) {
                // An "rpc error:" prefix means the core call failed, which is raised as a
                // core_error exception instead of returned in the report.
                if (recordedError != null && Strings.startsWith(recordedError, "rpc error:", false)) {
                    throw ConnectionException("core_error", "The VPN core is not reachable yet. Try again in a few seconds.")
                }
            }
            if (reportErrors && recordedError != null) {
                // Mask 218 sets bits 8, 16 and 64, so status and elapsed become 0 and stages
                // empty, while detail and route are kept.
                return createResult(this, "failed", CommandConstants.truncate(200, recordedError), 0, 0, routeInfo, null, 218)
            }
            // Mask 222 also sets bit 4, so detail is cleared as well.
            return createResult(this, "timeout", null, 0, 0, routeInfo, null, 222)
        }

        val findings = completed.findings
        val rootCause = completed.rootCause
        val errorMessage = completed.errorMessage
        if (errorMessage == "busy") {
            // Mask 254 also sets bit 32, so the null route passed here is replaced by an empty
            // one.
            return createResult(this, "busy", null, 0, 0, null, null, 254)
        }

        if (errorMessage.length > 0) {
            return createResult(this, "failed", CommandConstants.truncate(200, errorMessage), 0, completed.elapsedMs, routeInfo, findings, 138)
        }
        // A non-zero root cause is a stage id, used to classify which part of the connection
        // failed.
        if (rootCause != 0) {
            val failedNode = nodesById[rootCause]
            val root = nodesById[rootCause]
            val stage: FailureStage
            if (root != null) {
                // A DNS stage anywhere up the parent chain marks the failure as DNS related
                var node: StageRecord? = root
                var depth = 0
                var dnsStage: FailureStage? = null
                // The depth cap of 64 bounds the walk even if parent links form a loop; the name
                // is kept only for a plain "dns" stage.
                while (node != null && depth < 64) {
                    val kind = node.kind
                    if (CommandConstants.dnsKinds.contains(kind)) {
                        dnsStage = FailureStage("dns", if (kind == "dns") node.subject else "")
                        break
                    }
                    val parent = node.parent
                    if (parent == 0 || parent == node.id) break
                    node = nodesById[parent]
                    depth++
                }
                // Otherwise the category follows from the failing stage's own kind
                stage = dnsStage ?: FailureStage(
                    when (root.kind) {
                        "lookup", "app_dns", "dns_rules", "dns", "dns_member" -> "dns"
                        "first_byte", "http" -> "http"
                        "target_tls" -> "tls"
                        "group", "route" -> "route"
                        "proxy_header", "detour", "masque", "tls", "auth", "node", "quic", "wake", "chain",
                        "xhttp", "wg_handshake", "transport_response", "transport", "reality" -> "tunnel"
                        else -> "connect"
                    },
                    ""
                )
            } else {
                // A root cause id with no recorded stage falls back to the generic connect
                // category.
                stage = FailureStage("connect", "")
            }
            val detail = CommandConstants.truncate(200, failedNode?.errorMessage)
            return RouteCheck.buildCheckResult("failed", stage.stage, detail, completed.httpStatus, completed.elapsedMs, routeInfo, findings, stage.detail)
        }
        return createResult(this, "ok", null, completed.httpStatus, completed.elapsedMs, routeInfo, findings, 134)
    }

    override fun onError(s: String?) {
        try {
            val slot = sink as AtomicReference<String?>
            val message = s ?: "failed"
            // Retries only while the slot is still empty, so the first error stored wins and later
            // ones are dropped.
            while (!slot.compareAndSet(null, message) && slot.get() == null) {
            }
        } catch (e: Throwable) {
        }
        (target as CountDownLatch).countDown()
    }

    override fun onResult(result: ConnectionTestResult?) {
        if (result != null) {
            try {
                val list = ArrayList<String>()
                val findings: ConnectionTestFindingIterator? = result.findings()
                while (findings != null && findings.hasNext()) {
                    val finding: ConnectionTestFinding = findings.next() ?: continue
                    val code = finding.code()
                    // Empty and repeated finding codes are skipped; the duplicate check compares
                    // the untruncated code with the stored, truncated ones.
                    if (code == null || code.length <= 0 || list.contains(code)) {
                        continue
                    }
                    list.add(CommandConstants.truncate(64, code))
                }
                val completed = scope as AtomicReference<CompletedInfo?>
                val errorMessage = result.errorMessage() ?: ""
                val info = CompletedInfo(
                    errorMessage,
                    result.rootCause(),
                    result.httpStatus(),
                    result.elapsedMs(),
                    list
                )
                // The first stored result wins, the same as for errors.
                while (!completed.compareAndSet(null, info) && completed.get() == null) {
                }
            } catch (e2: Throwable) {
            }
        }
        (target as CountDownLatch).countDown()
    }

    override fun onStage(stage: ConnectionTestStage?) {
        if (stage != null) {
            try {
                val id = stage.id()
                val parent = stage.parent()
                var kind: String? = stage.kind()
                if (kind == null) kind = ""
                var subject: String? = stage.subject()
                if (subject == null) subject = ""
                val stageResult = stage.result()
                val errMsg: String? = stage.errorMessage()
                val message = errMsg ?: ""
                val attrs: ConnectionTestAttrIterator? = stage.attrs()
                val list = ArrayList<StageAttr>()
                while (attrs != null && attrs.hasNext()) {
                    val attr: ConnectionTestAttr = attrs.next() ?: continue
                    var key: String? = attr.key()
                    if (key == null) key = ""
                    var value: String? = attr.value()
                    if (value == null) value = ""
                    list.add(StageAttr(key, value))
                }
                val newInfo = StageRecord(id, parent, kind, subject, stageResult, message, list)
                val map = collector as ConcurrentHashMap<Int, StageRecord>
                // put returns null only for a new id, so the order queue holds each id once while
                // a later update for the same id replaces its data in place.
                if (map.put(id, newInfo) == null) {
                    (queue as ConcurrentLinkedQueue<Int>).add(id)
                }
            } catch (e: Throwable) {
            }
        }
    }

    companion object {
        @JvmField
        var instanceCount: Int = 0

        // Bits of defaults select the default for the matching argument
        @JvmStatic
        fun createResult(
            tester: ConnectionTester,
            status: String,
            givenDetail: String?,
            givenHttpStatus: Int,
            givenElapsedMs: Int,
            route: RouteInfo?,
            stages: ArrayList<*>?,
            defaults: Int
        ): Map<*, *> {
            // For example, defaults = 218 sets bits 8, 16 and 64, so httpStatus and elapsedMs become
            // 0 and stages an empty list, while detail and route pass through.
            val detail = if (defaults and 4 != 0) "" else givenDetail
            val httpStatus = if (defaults and 8 != 0) 0 else givenHttpStatus
            val elapsedMs = if (defaults and 16 != 0) 0 else givenElapsedMs
            val finalRoute = if (defaults and 32 != 0) RouteInfo("", "", false, false) else route
            val list: List<*>? = if (defaults and 64 != 0) EmptyList.INSTANCE else stages
            @Suppress("UNCHECKED_CAST")
            return RouteCheck.buildCheckResult(status, "", detail ?: "", httpStatus, elapsedMs, finalRoute!!, (list ?: EmptyList.INSTANCE) as List<String>, "")
        }
    }
}
