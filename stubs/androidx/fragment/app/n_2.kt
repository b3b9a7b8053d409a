// Stand-in for an R8-named androidx.fragment transaction (n_2) that no served build has: whether it
// is a pop (`o`) and its shared elements (`n`).
package androidx.fragment.app

import android.view.View

class n_2(@JvmField val o: Boolean, @JvmField val n: Map<String, View>)
