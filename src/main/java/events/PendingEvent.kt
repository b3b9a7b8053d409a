package events

/** A playback event waiting to be dispatched. */
class PendingEvent(val name: String)
