/*
 * Answers a Flutter method call once a Play services Task completes, sending its success flag or
 * null.
 */
package app.pip

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import io.flutter.plugin.common.MethodChannel

class TaskResultListener(
    val result: MethodChannel.Result,
    val kind: Int
) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            KIND_BOOLEAN -> result.success(task.isSuccessful)
            else -> result.success(null)
        }
    }

    companion object {
        /**
         * Any other kind replies null whatever the task's outcome.
         */
        const val KIND_BOOLEAN = 1
    }
}
