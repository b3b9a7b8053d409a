package component

import androidx.lifecycle.Lifecycle

/** Something whose [lifecycle] others can observe. */
interface LifecycleHolder {
    /**
     * The lifecycle whose events reach listeners, each paired with this holder.
     */
    val lifecycle: Lifecycle
}
