// Stand-in for an R8-named androidx.lifecycle observer (c_2) that no served build has: it hands each
// lifecycle event on to the listener, with the holder it was made for.
package androidx.lifecycle

import component.LifecycleEventListener
import component.LifecycleHolder

class c_2(val kind: Int, val listener: LifecycleEventListener, val holder: LifecycleHolder) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) = listener.onEvent(holder, event)
}
