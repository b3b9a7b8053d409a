package transport

/** An event to send, with the metadata that goes along with it. */
data class TransportEvent(
    val payload: String,
    val metadata: Map<String, String> = emptyMap()
)
