// Stand-in for media3's DecoderReuseEvaluation: only a type handed on, no member is called.
package androidx.media3.exoplayer

class DecoderReuseEvaluation
