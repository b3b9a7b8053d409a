// Stand-in for the firebase_core plugin registry, whose R8-named member `b` no served build has:
// `b` completes the task it is handed with the app.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

object FlutterFirebasePluginRegistry {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun b(app: FirebaseApp, task: TaskCompletionSource<*>) = (task as TaskCompletionSource<Any?>).setResult(app)
}
