// Stand-in for an R8-named androidx.fragment transition helper (v0_2) that no served build has:
// `a` keeps each shared-element callback it is asked to make.
package androidx.fragment.app

import android.view.View

object v0_2 {
    val calls = ArrayList<List<Any?>>()

    @JvmStatic
    fun a(inFragment: Fragment?, outFragment: Fragment?, isPop: Boolean, sharedElements: Map<String, View>, isStart: Boolean) {
        calls.add(listOf(inFragment, outFragment, isPop, sharedElements, isStart))
    }
}
