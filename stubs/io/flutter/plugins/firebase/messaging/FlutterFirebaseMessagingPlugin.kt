// Stand-in for the firebase_messaging Flutter plugin, whose R8-named member `p` no served build has:
// `p` completes the task it is handed with the arguments.
package io.flutter.plugins.firebase.messaging

import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseMessagingPlugin {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun p(plugin: FlutterFirebaseMessagingPlugin?, arguments: Map<*, *>?, task: TaskCompletionSource<*>?) {
            (task as TaskCompletionSource<Any?>?)?.setResult(arguments)
        }
    }
}
