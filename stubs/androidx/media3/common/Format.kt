// Stand-in for media3's Format: only a type handed on, no member is called.
package androidx.media3.common

class Format
