// Stand-in for androidx.lifecycle's DispatchQueue, whose R8-named member `a` no served build has:
// `a` runs the runnable it is handed.
package androidx.lifecycle

class DispatchQueue {
    companion object {
        @JvmStatic
        fun a(queue: DispatchQueue, runnable: Runnable) = runnable.run()
    }
}
