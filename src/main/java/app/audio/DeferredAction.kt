/*
 * Packs a numbered action and two untyped arguments into a Runnable, so the work can be handed to
 * a handler or executor and carried out later. run() picks a branch by kind and casts first and
 * second to the types that branch expects. It then calls into the matching channel result, player,
 * metrics listener, job service, lifecycle or plugin object. Any kind outside 0 to 20 falls
 * through to the event dispatcher. A caller must pair each kind with arguments of the right types,
 * because a mismatch only shows up as a ClassCastException when run() executes.
 */
package app.audio

import exif.ExifReader

import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.N_2
import androidx.lifecycle.DispatchQueue
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.audio.AudioManagerCompat
import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView

import com.blockbuster.blockbuster.MainActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

import component.LifecycleHolder
import component.LifecycleEventListener

import events.PendingEvent

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.webviewflutter.JavaScriptChannel

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

import compress.ImageRequest
import app.tasks.ResultReplier
import settings.DebugConfig
import formats.EncoderRegistry
import callbacks.ResultWrapper
import senders.ListResultSender
import logging.LogUtil

import playback.PlayerState
import playback.EventDispatcher

/** Runnable that performs one of several deferred actions, selected by [kind], on its two arguments. */
class DeferredAction(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Runnable {
    /**
     * The casts to List, ArrayList and TaskCompletionSource cannot check element or type arguments
     * at runtime; only the outer class is verified.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // Kind 0 reports a screen recording change to the Dart side; a null isRecording is put
            // into the map as is, and a null methodChannel sends nothing.
            0 -> {
                val activity = first as MainActivity
                val isRecording = second as Boolean?
                activity.methodChannel?.invokeMethod(
                    "onScreenRecordingChanged",
                    mapOf("isRecording" to isRecording)
                )
            }
            // Kind 1 answers with the window brightness; a negative value means the window follows
            // the system setting, and that case and any exception both reply 0.5 instead of an
            // error.
            1 -> {
                val activity: Activity = first as MainActivity
                val result = second as MethodChannel.Result
                try {
                    val screenBrightness = activity.window.attributes.screenBrightness
                    result.success(if (screenBrightness < 0.0f) 0.5 else screenBrightness.toDouble())
                } catch (e: Exception) {
                    result.success(0.5)
                }
            }
            // Kind 2 compresses an image; the nine channel arguments are read by position, so the
            // caller's list order must match these indexes exactly.
            2 -> {
                val request = first as ImageRequest
                val context = second as Context
                val args = request.call.arguments as List<*>
                val bytes = args[0] as ByteArray
                val width = args[1] as Int
                val height = args[2] as Int
                val quality = args[3] as Int
                val rotate = args[4] as Int
                val autoCorrectionAngle = args[5] as Boolean
                val format = args[6] as Int
                val keepExif = args[7] as Boolean
                val inSampleSize = args[8] as Int
                var exifRotation = 0
                // A failed EXIF read is swallowed and leaves exifRotation at 0, so compression
                // goes on without angle correction.
                if (autoCorrectionAngle) {
                    try {
                        exifRotation = ExifReader(ByteArrayInputStream(bytes)).rotationDegrees()
                    } catch (e: Exception) {}
                }
                // Width and height swap places when the image is rotated by a quarter turn
                val targetWidth: Int
                val targetHeight: Int
                // For example, a requested 800x600 with an EXIF rotation of 90 becomes targetWidth
                // 600 and targetHeight 800; 0 or 180 keep the order.
                if (exifRotation != 90 && exifRotation != 270) {
                    targetWidth = width
                    targetHeight = height
                } else {
                    targetWidth = height
                    targetHeight = width
                }
                // Encoders are looked up by the format integer; a missing entry replies with an
                // unsupported_format error rather than throwing.
                val encoder = EncoderRegistry.encoders[format]
                if (encoder == null) {
                    LogUtil.log("No support format.")
                    ResultReplier.replyError(request, "unsupported_format", "No handler for format=$format")
                } else {
                    // The caller's rotation and the EXIF rotation are added without wrapping, e.g.
                    // rotate 270 plus EXIF 180 passes 450 to the encoder.
                    val targetRotate = rotate + exifRotation
                    val stream = ByteArrayOutputStream()
                    try {
                        encoder.encode(
                            context, bytes, stream, targetWidth, targetHeight,
                            quality, targetRotate, keepExif, inSampleSize
                        )
                        // Success is sent only after encode returns, so the reply holds every byte
                        // written to the in-memory stream.
                        request.replySuccess(stream.toByteArray())
                    } catch (e: Exception) {
                        if (DebugConfig.showLog) {
                            e.printStackTrace()
                        }
                        // Any encode failure becomes an unknown error reply; the stack trace is
                        // printed only while DebugConfig.showLog is on.
                        ResultReplier.replyError(request, "unknown", e.message ?: "compress failed")
                    } finally {
                        stream.close()
                    }
                }
            }
            // Kinds 3 to 5 deliver second as a success value; kind 3 does nothing on a null
            // result, while 4 and 5 need a non-null holder and kind 5 needs an ArrayList.
            3 -> (first as MethodChannel.Result?)?.success(second)
            4 -> (first as ResultWrapper).result.success(second)
            5 -> (first as ListResultSender).result.success(second as ArrayList<*>)
            6 -> (first as ResourcesCompat.FontCallback).onFontRetrieved(second as Typeface)
            // Kinds 7 to 15 only cast both arguments and pass them to static helpers of the named
            // classes.
            7 -> DispatchQueue.a(first as DispatchQueue, second as Runnable)
            8 -> SimpleBasePlayer.d(first as SimpleBasePlayer, second as PlayerState)
            9 -> AudioManagerCompat.a(first as Context, second as ConditionVariable)
            10 -> MediaMetricsListener.d(first as MediaMetricsListener, second as TrackChangeEvent)
            11 -> MediaMetricsListener.c(first as MediaMetricsListener, second as NetworkEvent)
            12 -> MediaMetricsListener.a(first as MediaMetricsListener, second as PlaybackErrorEvent)
            13 -> MediaMetricsListener.b(first as MediaMetricsListener, second as PlaybackMetrics)
            14 -> MediaMetricsListener.e(first as MediaMetricsListener, second as PlaybackStateEvent)
            15 -> SphericalGLSurfaceView.b(first as SphericalGLSurfaceView, second as SurfaceTexture)
            16 -> {
                // Kind 16 ends a scheduled job with needsReschedule false, so the system does not
                // retry it.
                val service: JobService = first as JobInfoSchedulerService
                val parameters = second as JobParameters
                service.jobFinished(parameters, false)
            }
            17 -> {
                // Kind 17 builds a new observer on each run, so running the same action twice adds
                // two observers to the holder's lifecycle.
                val holder: LifecycleHolder = first as N_2
                val listener = second as LifecycleEventListener
                holder.lifecycle.addObserver(androidx.lifecycle.c_2(1, listener, holder))
            }
            18 -> {
                // Kind 18 takes the name from first and the task source from second, the reverse
                // of kind 19, which takes the app first.
                val name = first as String
                FlutterFirebaseCorePlugin.m(second as TaskCompletionSource<*>, name)
            }
            19 -> FlutterFirebasePluginRegistry.b(first as FirebaseApp, second as TaskCompletionSource<*>)
            20 -> JavaScriptChannel.a(first as JavaScriptChannel, second as String)
            else -> (first as EventDispatcher).dispatch(second as PendingEvent)
        }
    }
}
