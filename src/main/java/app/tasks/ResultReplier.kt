/*
 * Delivers at most one reply per instance. The first call to replySuccess or replyError marks the
 * replier as replied, detaches the result and posts the reply to the main looper's handler, and
 * any later call does nothing. Errors are posted as a kind 0 TaskRunnable.
 */
package app.tasks

import android.os.Handler
import android.os.Looper
import app.audio.DeferredAction
import io.flutter.plugin.common.MethodChannel
import java.io.Serializable

/** Delivers a single reply to a method channel result on the main thread. */
abstract class ResultReplier(
    var result: MethodChannel.Result?
) {
    companion object {
        @JvmField
        val mainHandler: Handler = Handler(Looper.getMainLooper())
        @JvmField
        val executor: java.util.concurrent.ExecutorService =
            java.util.concurrent.Executors.newFixedThreadPool(8)

        @JvmStatic
        fun replyError(replier: ResultReplier, errorCode: String?, errorMessage: String?) {
            if (replier.replied) return
            // Setting the flag before posting makes every later success or error call on this
            // replier return early.
            replier.replied = true
            val res = replier.result
            replier.result = null
            mainHandler.post(TaskRunnable(res, errorCode, errorMessage, 0))
        }
    }
    var replied = false

    fun replySuccess(value: Serializable?) {
        if (replied) return
        replied = true
        val res = result
        // The field is cleared, but the posted action still holds its own reference in res.
        result = null
        mainHandler.post(DeferredAction(3, res, value))
    }
}
