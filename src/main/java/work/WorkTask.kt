package work

import scheduling.TransportScheduler
import transport.TransportEvent
import transport.TransportTarget

/** Store work for one event, selected by [kind]: 1 persists the event for its target. */
class WorkTask(
    val scheduler: TransportScheduler,
    val target: TransportTarget,
    val event: TransportEvent?,
    val kind: Int
) : Runnable {
    override fun run() {
        if (kind == 1) scheduler.eventStore.persist(target, event)
    }
}
