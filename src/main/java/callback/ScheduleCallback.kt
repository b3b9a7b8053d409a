package callback

/** Told when an event has been scheduled, with the error if it could not be. */
fun interface ScheduleCallback {
    /**
     * error is null when the event was scheduled; otherwise it holds the reason.
     */
    fun onSchedule(error: Exception?)
}
