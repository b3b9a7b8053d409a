// Stand-in for media3's KeyRequestInfo: only a type handed on, no member is called.
package androidx.media3.exoplayer.drm

class KeyRequestInfo
