/*
 * Runs one of a CoreSession's background collections and suspends until that flow ends or is
 * cancelled. Any mode other than 0 or 1 takes the link branch.
 */
package unnamed

import kotlin.jvm.internal.Ref

/**
 * Background coroutine bodies of a [CoreSession]; [mode] picks the flow that is followed:
 * 0 the service status, 1 the service messages, 2 the updates of the current link.
 */
class VpnStateWaiter(private val session: CoreSession, private val mode: Int) {

    suspend fun run() {
        when (mode) {
            0 -> session.service.status.collect(SessionFlowCollector(session, 0))
            1 -> session.service.messages.collect(SessionFlowCollector(session, 1))
            else -> {
                val current = Ref.ObjectRef<CoreLink?>()
                val source: UpdateSource?
                val link: CoreLink?
                synchronized(session.lock) {
                    source = session.updateSource
                    current.element = session.link
                    link = current.element
                }
                if (source != null && link != null) {
                    source.updates.collect(LinkUpdateCollector(1, current, session))
                }
            }
        }
    }
}
