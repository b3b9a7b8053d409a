// Stand-in for media3's ConditionVariable: a flag that open() sets.
package androidx.media3.common.util

class ConditionVariable {
    var isOpen = false
        private set

    fun open() {
        isOpen = true
    }
}
