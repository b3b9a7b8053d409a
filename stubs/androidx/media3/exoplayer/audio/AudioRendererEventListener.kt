// Stand-in for media3's AudioRendererEventListener.EventDispatcher, whose R8-named member `i` no
// served build has: `i` keeps the format and evaluation it is handed.
package androidx.media3.exoplayer.audio

import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation

interface AudioRendererEventListener {
    class EventDispatcher {
        val inputFormats = ArrayList<Pair<Format?, DecoderReuseEvaluation?>>()

        companion object {
            @JvmStatic
            fun i(dispatcher: EventDispatcher?, format: Format?, evaluation: DecoderReuseEvaluation?) {
                dispatcher?.inputFormats?.add(format to evaluation)
            }
        }
    }
}
