// Stand-in for media3's ListenerSet: only a type handed on, no member is called.
package androidx.media3.common.util

class ListenerSet<T>
