/*
 * Resolves a host on a given network and reports the answer or an error code to an
 * ExchangeContext, using the blocking Network lookup before Android Q and DnsResolver from Q on.
 */
package unnamed

import android.net.DnsResolver
import android.net.Network
import android.os.Build
import android.os.CancellationSignal
import io.nekohasekai.libbox.ExchangeContext
import java.net.UnknownHostException
import kotlin.coroutines.suspendCoroutine

suspend fun lookupHost(
    network: Network,
    host: String,
    context: ExchangeContext,
    type: String
) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        val addresses = try {
            network.getAllByName(host)
        } catch (e: UnknownHostException) {
            // DNS response code for a name that does not exist
            context.errorCode(3)
            return
        }
        // Each address's text form goes on its own line of the answer.
        val answer =
            addresses.mapNotNull { it.hostAddress }.joinToString("\n")
        context.success(answer)
        return
    }
    // The coroutine stays suspended until DnsCallback, which receives cont, resumes it. Cancelling
    // the context cancels the platform query through signal.
    suspendCoroutine<Unit> { cont ->
        val signal = CancellationSignal()
        context.onCancel(signal::cancel)
        val callback = DnsCallback(context, cont, 1)
        // A type ending in 4 asks only for A records and one ending in 6 only for AAAA. Any other
        // type uses the query form that asks for both IPv4 and IPv6 addresses.
        val dnsClass = when {
            type.endsWith("4") -> DnsResolver.TYPE_A
            type.endsWith("6") -> DnsResolver.TYPE_AAAA
            else -> null
        }
        val resolver = DnsResolver.getInstance()
        if (dnsClass != null) {
            resolver.query(
                network,
                host,
                dnsClass,
                DnsResolver.FLAG_NO_RETRY,
                DispatcherExecutors.toExecutor(AppDispatcher.instance),
                signal,
                callback
            )
        } else {
            resolver.query(
                network,
                host,
                DnsResolver.FLAG_NO_RETRY,
                DispatcherExecutors.toExecutor(AppDispatcher.instance),
                signal,
                callback
            )
        }
    }
}
