package app.pip

import android.app.Activity
import android.app.PictureInPictureParams

/** Picture-in-picture on Android 8.0+. */
object PipSupport {
    /** The step enterPip takes first; the platform needs nothing set up before its builder. */
    fun prepare() {}

    fun paramsBuilder(): PictureInPictureParams.Builder = PictureInPictureParams.Builder()

    fun enter(activity: Activity, params: PictureInPictureParams) {
        activity.enterPictureInPictureMode(params)
    }
}
