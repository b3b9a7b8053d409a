package playback

import events.PendingEvent

/** Hands each pending playback event on to its listener. */
class EventDispatcher(private val listener: (PendingEvent) -> Unit) {
    fun dispatch(event: PendingEvent) = listener(event)
}
