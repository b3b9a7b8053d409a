/*
 * Packs a kind code and three untyped arguments into one Runnable, so a single class can be posted
 * to a Handler or executor for many different deferred calls. The run method casts the arguments
 * to the types its kind expects and forwards them. A wrong combination fails with
 * ClassCastException when it runs, not when it is built. Kind 0 delivers a method channel error,
 * kind 1 schedules a transport event, kind 2 ends a view transition, and the remaining kinds
 * forward to static helpers.
 */
package app.tasks

import android.media.AudioTrack
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.G0
import androidx.fragment.app.e_2
import androidx.fragment.app.n_2
import androidx.fragment.app.v0_2
import androidx.media3.common.Format
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioTrackAudioOutput
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.KeyRequestInfo
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import callback.ScheduleCallback
import transport.TransportEvent
import transport.TransportTarget
import backends.TransportBackend
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import playback.PlayerState
import playback.PlaybackHandler
import playback.PlaybackUpdate
import scheduling.TransportScheduler
import standard.StandardBackend
import work.WorkTask

/** Runs one of several deferred actions, selected by [kind], with up to three arguments. */
class TaskRunnable(val arg1: Any?, val arg2: Any?, val arg3: Any?, val kind: Int) : Runnable {
    /**
     * This is set only by the secondary constructor, so a kind 1 runnable built through the
     * primary constructor reports nothing.
     */
    private var callback: ScheduleCallback? = null
    /**
     * The payload goes into arg3, and the callback is stored separately because the primary
     * constructor has no slot for it.
     */
    constructor(transport: TransportScheduler?, target: TransportTarget?, callback: ScheduleCallback?, payload: TransportEvent?) :
            this(transport, target, payload, 1) { this.callback = callback }
    override fun run() {
        when (kind) {
            // ResultReplier.replyError posts this kind. A null result is skipped by the safe call,
            // and the error details are always null.
            0 -> {
                val result = arg1 as MethodChannel.Result?
                val errorCode = arg2 as String?
                val errorMessage = arg3 as String?
                result?.error(errorCode, errorMessage, null)
            }
            1 -> {
                val transport = arg1 as TransportScheduler
                val target = arg2 as TransportTarget
                val transportName: String? = target.backendName
                val payload = arg3 as TransportEvent?
                val log = TransportScheduler.LOGGER
                try {
                    val backend: TransportBackend? = transport.backendRegistry.getBackend(transportName)

                    // A missing backend is reported to the callback as IllegalArgumentException,
                    // and no WorkTask is queued.
                    if (backend == null) {
                        val errorMsg = String.format("Transport backend '%s' is not registered", transportName)
                        log.warning(errorMsg)
                        callback?.onSchedule(IllegalArgumentException(errorMsg))
                    }
                    else {
                        // A backend that is not a StandardBackend throws ClassCastException here,
                        // and the catch below handles it.
                        val encoded = (backend as StandardBackend).decorate(payload)
                        transport.eventStore.execute(WorkTask(transport, target, encoded, 1))
                        // Success is reported once execute returns, so it means the task was
                        // handed to the event store, not that it has finished.
                        callback?.onSchedule(null)
                    }
                } catch (ex: Exception) {
                    // Any exception from lookup, decoration or queuing is logged and passed to the
                    // callback instead of escaping run.
                    log.warning("Error scheduling event " + ex.message)
                    callback?.onSchedule(ex)
                }
            }
            2 -> {
                val container = arg1 as ViewGroup
                val view = arg2 as View?
                val fragment = arg3 as e_2
                // Ending the view's transition first removes it from the container's disappearing
                // children, and the fragment is passed on after that.
                container.endViewTransition(view)
                val animatingAway = fragment.c
                val animator = animatingAway.a_3
                animator.c(fragment)
            }
            3 -> {
                val previous = arg1 as G0
                val previousNode = arg2 as G0
                val fragmentTransaction = arg3 as n_2
                v0_2.a(
                    previous.c,
                    previousNode.c,
                    fragmentTransaction.o,
                    fragmentTransaction.n,
                    false
                )
            }
            // From here on, each kind only casts and forwards. Every cast is nullable, so a null
            // argument passes through as null.
            4 -> {
                Util.c(arg1 as PlayerState?, (arg2 as PlaybackHandler?), (arg3 as PlaybackUpdate?))
            }
            5 -> {
                Util.a((arg1 as PlaybackHandler?), (arg2 as Runnable?), arg3)
            }
            6 -> {
                AudioRendererEventListener.EventDispatcher
                    .i((arg1 as AudioRendererEventListener.EventDispatcher?),(arg2 as Format?),(arg3 as DecoderReuseEvaluation?))
            }
            7 -> {
                AudioTrackAudioOutput.a((arg1 as AudioTrack?),(arg2 as Handler?),(arg3 as ListenerSet<*>?))
            }
            8 -> {
                DrmSessionEventListener.EventDispatcher
                    .d((arg1 as DrmSessionEventListener.EventDispatcher?), (arg2 as DrmSessionEventListener?), (arg3 as Exception?))
            }
            9 -> {
                DrmSessionEventListener.EventDispatcher
                    .f((arg1 as DrmSessionEventListener.EventDispatcher?), (arg2 as DrmSessionEventListener?), (arg3 as KeyRequestInfo?))
            }
            // Because of the star projection, arg3 only needs to be some TaskCompletionSource or
            // null, and its type parameter is not checked.
            10 -> {
                FlutterFirebaseCorePlugin.n((arg1 as FlutterFirebaseCorePlugin?), (arg2 as FirebaseApp?), (arg3 as TaskCompletionSource<*>?))
            }
            11 -> {
                FlutterFirebaseMessagingPlugin.p((arg1 as FlutterFirebaseMessagingPlugin?), (arg2 as Map<*, *>?), (arg3 as TaskCompletionSource<*>?))
            }
            12 -> {
                WebViewClientProxyApi.WebViewClientImpl.e((arg1 as WebViewClientProxyApi.WebViewClientImpl?), arg2 as WebView?, (arg3 as WebResourceRequest?))
            }
            else -> {
                // Every kind above 12, and any negative kind, lands here. So any other kind code
                // is handled as a client certificate request and fails on the casts unless its
                // arguments match.
                WebViewClientProxyApi.WebViewClientImpl.s((arg1 as WebViewClientProxyApi.WebViewClientImpl?), arg2 as WebView?, arg3 as ClientCertRequest?)
            }
        }
    }
}
