// Stand-in for media3's AudioTrackAudioOutput, whose R8-named member `a` no served build has: `a`
// keeps the track, handler and listeners it is handed.
package androidx.media3.exoplayer.audio

import android.media.AudioTrack
import android.os.Handler
import androidx.media3.common.util.ListenerSet

object AudioTrackAudioOutput {
    val calls = ArrayList<List<Any?>>()

    @JvmStatic
    fun a(track: AudioTrack?, handler: Handler?, listeners: ListenerSet<*>?) {
        calls.add(listOf(track, handler, listeners))
    }
}
