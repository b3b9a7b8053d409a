package app.audio

import android.app.Activity
import io.flutter.plugin.common.MethodChannel

/** Sets the window brightness to [target], a fraction (below 0 leaves it to the system), and replies true. */
class SetBrightnessAction(
    val activity: Activity,
    val target: Float,
    val result: MethodChannel.Result
) : Runnable {
    override fun run() {
        try {
            val lp = activity.window.attributes
            lp.screenBrightness = if (target < 0f) -1f else target.coerceAtMost(1f)
            activity.window.attributes = lp
            result.success(true)
        } catch (e: Exception) {
            result.error("BRIGHTNESS_ERROR", e.message, null)
        }
    }
}
