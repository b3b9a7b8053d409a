package com.blockbuster.blockbuster

import android.media.AudioManager
import android.os.Looper
import androidx.core.content.FileProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager

/** Robolectric's AudioManager wants a closing ';' on audio HAL parameters that a device does without: add it. */
@Implements(AudioManager::class)
class DeviceAudioManager : ShadowAudioManager() {
    /**
     * Strips one trailing ';' and adds one back, so "a=1" and "a=1;" both reach the shadow as
     * "a=1;".
     */
    @Implementation
    public override fun setParameters(keyValuePairs: String) = super.setParameters(keyValuePairs.removeSuffix(";") + ";")
}

/** Plays the Dart side for the tests and the launcher: starts MainActivity, calls its channels, waits for replies. */
class DartSide(val activity: MainActivity) {
    /**
     * flutterEngine is set once the activity is set up, which start() always does first.
     */
    val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger

    data class Error(val code: String?, val message: String?)

    /**
     * Stands for notImplemented among the answers; toString keeps launcher output readable.
     */
    object NotImplemented {
        override fun toString() = "notImplemented"
    }

    /** Each answer that a call got: its value, an [Error] or [NotImplemented]. */
    class Reply : MethodChannel.Result {
        /**
         * Every answer is kept, so a result answered twice shows both.
         */
        val answers = ArrayList<Any?>()
        /**
         * Throws unless there was exactly one answer, so missing and double replies fail the test.
         */
        val value: Any? get() = answers.single()

        override fun success(result: Any?) { answers.add(result) }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { answers.add(Error(errorCode, errorMessage)) }
        override fun notImplemented() { answers.add(NotImplemented) }
    }

    /** Delivers the call to [channel] (its full name, or the part after the last '/') and runs the main thread until it is answered. */
    fun call(channel: String, method: String, arguments: Any? = null): Reply {
        // "utility" matches "com.blockbuster.blockbuster/utility"; with no match the name is sent
        // as given.
        val name = messenger.handlers.keys.firstOrNull { it == channel || it.endsWith("/$channel") } ?: channel
        val reply = Reply()
        messenger.send(name, MethodCall(method, arguments), reply)
        // After 20 seconds the reply is returned even with no answers, rather than hanging.
        val deadline = System.currentTimeMillis() + 20_000
        do {
            // Runs tasks posted to the main thread, such as replies from the executor.
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeps only while unanswered, giving work on other threads time to post.
            if (reply.answers.isEmpty()) Thread.sleep(10)
        } while (reply.answers.isEmpty() && System.currentTimeMillis() < deadline)
        return reply
    }

    companion object {
        fun start(): DartSide {
            // FileProvider keeps its roots for the whole process, and each Robolectric test has new folders
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            return DartSide(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        }
    }
}
