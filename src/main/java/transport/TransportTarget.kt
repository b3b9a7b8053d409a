package transport

/** Where an event is sent: the backend by name. */
data class TransportTarget(val backendName: String?)
