package scheduling

import backends.TransportBackend
import store.EventStore
import java.util.logging.Logger

/** Schedules transport events: each goes to the backend its target names and is persisted in [eventStore]. */
class TransportScheduler(
    val backendRegistry: BackendRegistry,
    val eventStore: EventStore
) {
    /** The registered backends by name. */
    class BackendRegistry(vararg backends: TransportBackend) {
        private val byName = backends.associateBy { it.name }

        fun getBackend(name: String?): TransportBackend? = byName[name]
    }

    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger(TransportScheduler::class.java.name)
    }
}
