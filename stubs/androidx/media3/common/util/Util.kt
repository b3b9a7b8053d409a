// Stand-in for media3's Util, whose R8-named members `a` and `c` no served build has: `a` runs the
// runnable it is handed, `c` keeps the state update it is handed.
package androidx.media3.common.util

import playback.PlaybackHandler
import playback.PlaybackUpdate
import playback.PlayerState

object Util {
    val updates = ArrayList<List<Any?>>()

    @JvmStatic
    fun a(handler: PlaybackHandler?, runnable: Runnable?, token: Any?) {
        runnable?.run()
    }

    @JvmStatic
    fun c(state: PlayerState?, handler: PlaybackHandler?, update: PlaybackUpdate?) {
        updates.add(listOf(state, handler, update))
    }
}
