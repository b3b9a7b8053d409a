// Stand-in for media3's AudioManagerCompat, whose R8-named member `a` no served build has: `a` opens the condition it is handed.
package androidx.media3.common.audio

import android.content.Context
import androidx.media3.common.util.ConditionVariable

object AudioManagerCompat {
    @JvmStatic
    fun a(context: Context, ready: ConditionVariable) = ready.open()
}
