package store

import transport.TransportEvent
import transport.TransportTarget

/** Keeps the events persisted for each target; [execute] runs a task as the store's critical section. */
class EventStore {
    val events = ArrayList<Pair<TransportTarget, TransportEvent?>>()

    fun persist(target: TransportTarget, event: TransportEvent?) {
        events.add(target to event)
    }

    fun execute(task: Runnable) = synchronized(this) { task.run() }
}
