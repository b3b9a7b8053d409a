// Stand-in for an R8-named androidx.fragment class (G0) that no served build has: a transition node holding its fragment `c`.
package androidx.fragment.app

class G0(@JvmField val c: Fragment?)
