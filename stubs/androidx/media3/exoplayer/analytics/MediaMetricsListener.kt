// Stand-in for media3's MediaMetricsListener, whose R8-named members `a` to `e` no served build has:
// each keeps the metrics event it is handed.
package androidx.media3.exoplayer.analytics

import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent

class MediaMetricsListener {
    val reported = ArrayList<Any>()

    companion object {
        @JvmStatic fun a(listener: MediaMetricsListener, event: PlaybackErrorEvent) = listener.reported.add(event)
        @JvmStatic fun b(listener: MediaMetricsListener, metrics: PlaybackMetrics) = listener.reported.add(metrics)
        @JvmStatic fun c(listener: MediaMetricsListener, event: NetworkEvent) = listener.reported.add(event)
        @JvmStatic fun d(listener: MediaMetricsListener, event: TrackChangeEvent) = listener.reported.add(event)
        @JvmStatic fun e(listener: MediaMetricsListener, event: PlaybackStateEvent) = listener.reported.add(event)
    }
}
