// Stand-in for the firebase_core Flutter plugin, whose R8-named members `m` and `n` no served build
// has: each completes the task it is handed with what it is given.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

@Suppress("UNCHECKED_CAST")
class FlutterFirebaseCorePlugin {
    companion object {
        @JvmStatic
        fun m(task: TaskCompletionSource<*>, appName: String) = (task as TaskCompletionSource<Any?>).setResult(appName)

        @JvmStatic
        fun n(plugin: FlutterFirebaseCorePlugin?, app: FirebaseApp?, task: TaskCompletionSource<*>?) {
            (task as TaskCompletionSource<Any?>?)?.setResult(app)
        }
    }
}
