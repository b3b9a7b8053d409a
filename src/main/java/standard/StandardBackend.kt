package standard

import backends.TransportBackend
import transport.TransportEvent

/** A backend that sends each event with its own [metadata] added. */
class StandardBackend(name: String, val metadata: Map<String, String>) : TransportBackend(name) {
    fun decorate(event: TransportEvent?): TransportEvent? = event?.copy(metadata = event.metadata + metadata)
}
