package formats

import android.graphics.Bitmap
import encoders.ImageEncoder

/** The encoder of each format number that the Dart side sends; a number missing here has none. */
object EncoderRegistry {
    @Suppress("DEPRECATION")
    val encoders: Map<Int, ImageEncoder> = mapOf(
        0 to ImageEncoder(Bitmap.CompressFormat.JPEG),
        1 to ImageEncoder(Bitmap.CompressFormat.PNG),
        3 to ImageEncoder(Bitmap.CompressFormat.WEBP)
    )
}
