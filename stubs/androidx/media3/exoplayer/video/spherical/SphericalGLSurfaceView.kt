// Stand-in for media3's SphericalGLSurfaceView, whose R8-named member `b` no served build has: `b` keeps the texture it is handed.
package androidx.media3.exoplayer.video.spherical

import android.graphics.SurfaceTexture

class SphericalGLSurfaceView {
    var surfaceTexture: SurfaceTexture? = null

    companion object {
        @JvmStatic
        fun b(view: SphericalGLSurfaceView, texture: SurfaceTexture) {
            view.surfaceTexture = texture
        }
    }
}
