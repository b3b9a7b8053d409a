// Stand-in for media3's SimpleBasePlayer, whose R8-named member `d` no served build has: `d` keeps the state it is handed.
package androidx.media3.common

import playback.PlayerState

open class SimpleBasePlayer {
    var state: PlayerState? = null

    companion object {
        @JvmStatic
        fun d(player: SimpleBasePlayer, state: PlayerState) {
            player.state = state
        }
    }
}
