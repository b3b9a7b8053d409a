/*
 * Logs messages at info level only while DebugConfig.showLog is on.
 */
package logging

import android.util.Log
import settings.DebugConfig

object LogUtil {
    fun log(message: Any?) {
        if (DebugConfig.showLog) Log.i("ImageCompress", message.toString())
    }
}
