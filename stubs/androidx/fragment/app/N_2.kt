// Stand-in for an R8-named androidx.fragment class (N_2) that no served build has: a holder of the lifecycle it is given.
package androidx.fragment.app

import androidx.lifecycle.Lifecycle
import component.LifecycleHolder

class N_2(override val lifecycle: Lifecycle) : LifecycleHolder
