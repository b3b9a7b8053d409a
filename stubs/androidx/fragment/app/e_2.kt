// Stand-in for R8-named androidx.fragment classes (e_2, its animation info `c` and that info's
// callback `a_3`) that no served build has: the callback keeps each fragment whose animation ended.
package androidx.fragment.app

class e_2 {
    @JvmField
    val c = AnimationInfo()

    class AnimationInfo {
        @JvmField
        val a_3 = AnimationCallback()
    }

    class AnimationCallback {
        val ended = ArrayList<e_2>()

        fun c(fragment: e_2) {
            ended.add(fragment)
        }
    }
}
