package component

import androidx.lifecycle.Lifecycle

/** Told of each lifecycle event of a holder. */
fun interface LifecycleEventListener {
    /**
     * holder lets one listener tell apart the holders it listens to.
     */
    fun onEvent(holder: LifecycleHolder, event: Lifecycle.Event)
}
