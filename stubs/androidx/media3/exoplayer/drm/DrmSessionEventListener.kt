// Stand-in for media3's DrmSessionEventListener.EventDispatcher, whose R8-named members `d` and `f`
// no served build has: each keeps the listener and what it is handed for it.
package androidx.media3.exoplayer.drm

interface DrmSessionEventListener {
    class EventDispatcher {
        val events = ArrayList<Pair<DrmSessionEventListener?, Any?>>()

        companion object {
            @JvmStatic
            fun d(dispatcher: EventDispatcher?, listener: DrmSessionEventListener?, error: Exception?) {
                dispatcher?.events?.add(listener to error)
            }

            @JvmStatic
            fun f(dispatcher: EventDispatcher?, listener: DrmSessionEventListener?, info: KeyRequestInfo?) {
                dispatcher?.events?.add(listener to info)
            }
        }
    }
}
