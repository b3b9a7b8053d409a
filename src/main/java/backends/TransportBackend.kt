package backends

/** A backend that transport events can be sent through, registered under [name]. */
open class TransportBackend(val name: String)
