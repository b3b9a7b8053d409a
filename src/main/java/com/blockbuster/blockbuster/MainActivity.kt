package com.blockbuster.blockbuster

import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Display
import app.audio.DeferredAction
import app.audio.DolbySpatialManager
import app.audio.PlatformMethodHandler
import app.tasks.ResultReplier
import compress.ImageRequest
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/** The start: registers the channels that the Dart side calls, one for each [PlatformMethodHandler] kind. */
class MainActivity : FlutterActivity() {
    /** The utility channel, on which Dart is told `onScreenRecordingChanged`. */
    var methodChannel: MethodChannel? = null
    /**
     * Set in configureFlutterEngine, so it is null until the engine is configured.
     */
    var dolbyManager: DolbySpatialManager? = null
    /**
     * The last state Dart was told of, kept so that Dart hears only of changes.
     */
    var isRecording = false

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        dolbyManager = DolbySpatialManager(this)
        // The index in CHANNELS is the handler kind, so reordering the list changes which handler
        // answers each channel.
        CHANNELS.forEachIndexed { kind, name ->
            val channel = MethodChannel(messenger, name)
            channel.setMethodCallHandler(PlatformMethodHandler(this, kind))
            // Kept so that screen recording changes can later be sent to Dart on this channel.
            if (name == UTILITY_CHANNEL) methodChannel = channel
        }
        // Compression runs on ResultReplier.executor, off the main thread; any other method on
        // this channel is not implemented.
        MethodChannel(messenger, IMAGE_COMPRESS_CHANNEL).setMethodCallHandler { call, result ->
            when (call.method) {
                "compressWithList" -> ResultReplier.executor.execute(DeferredAction(2, ImageRequest(call, result), this))
                else -> result.notImplemented()
            }
        }
    }

    /** Screen recording and casting show as a display beside the default one; Dart is told when that changes. */
    fun refreshScreenRecording() {
        val displays = (getSystemService(DISPLAY_SERVICE) as DisplayManager).displays
        val recording = displays.any { it.displayId != Display.DEFAULT_DISPLAY }
        // The same displays as last time send nothing, so repeated checks tell Dart once.
        if (recording == isRecording) return
        isRecording = recording
        // Messages to Dart go out on the main thread.
        runOnUiThread(DeferredAction(0, this, recording))
    }

    companion object {
        const val UTILITY_CHANNEL = "com.blockbuster.blockbuster/utility"
        const val IMAGE_COMPRESS_CHANNEL = "flutter_image_compress"

        /** The channel of each PlatformMethodHandler kind, by kind. */
        val CHANNELS = listOf(
            "com.blockbuster.blockbuster/share",
            "com.blockbuster.blockbuster/dolby_audio",
            UTILITY_CHANNEL,
            "com.blockbuster.blockbuster/pip",
            "com.blockbuster.blockbuster/player"
        )

        /**
         * The first ABI is the one the device prefers; an empty list gives "unknown".
         */
        fun deviceAbi(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown"
    }
}
