package exif

import android.media.ExifInterface
import java.io.InputStream

/** Reads the EXIF orientation of an image. */
class ExifReader(input: InputStream) {
    /**
     * The tags are read here, once, so the stream is consumed on construction.
     */
    private val exif = ExifInterface(input)

    /** The clockwise turn, 0, 90, 180 or 270, that shows the image upright. */
    fun rotationDegrees(): Int =
        when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            // Any other value, mirrored orientations and a missing tag included, gives 0.
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
}
