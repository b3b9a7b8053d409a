/*
 * Decodes image bytes with subsampling, stretches them to exactly width by height, rotates by the
 * given degrees and compresses them to the stream. For JPEG with keepExif, the output is buffered
 * in memory so withExif can splice the source's APP1 segment in after the start marker.
 */
package encoders

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import java.io.OutputStream

/** Decodes an image, scales it to the target size, rotates it and compresses it in [format]. */
class ImageEncoder(val format: Bitmap.CompressFormat) {
    fun encode(
        context: Context, bytes: ByteArray, output: OutputStream, width: Int, height: Int,
        quality: Int, rotate: Int, keepExif: Boolean, inSampleSize: Int
    ) {
        val options = BitmapFactory.Options().apply { this.inSampleSize = inSampleSize }
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            ?: throw IllegalArgumentException("The bytes are not an image")
        val scaled = Bitmap.createScaledBitmap(decoded, width, height, true)
        val matrix = Matrix().apply { postRotate(rotate.toFloat()) }
        val rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.width, scaled.height, matrix, true)
        if (keepExif && format == Bitmap.CompressFormat.JPEG) {
            val encoded = ByteArrayOutputStream()
            rotated.compress(format, quality, encoded)
            output.write(withExif(bytes, encoded.toByteArray()))
        } else {
            rotated.compress(format, quality, output)
        }
    }

    /** The [jpeg] with the source's EXIF segment (APP1), if it has one, put back after the start marker. */
    private fun withExif(source: ByteArray, jpeg: ByteArray): ByteArray {
        // Starts past the 2-byte start marker; each segment is FF, a marker byte and a big-endian
        // length that counts its own two bytes but not those first two, so length 16 at offset 2
        // puts the next segment at 20.
        var offset = 2
        while (offset + 4 <= source.size && source[offset] == 0xFF.toByte()) {
            val marker = source[offset + 1].toInt() and 0xFF
            val length = ((source[offset + 2].toInt() and 0xFF) shl 8) or (source[offset + 3].toInt() and 0xFF)
            if (marker == 0xE1) {
                return jpeg.copyOfRange(0, 2) + source.copyOfRange(offset, offset + 2 + length) + jpeg.copyOfRange(2, jpeg.size)
            }
            // Start of scan ends the header segments, so when no APP1 comes before it, jpeg is
            // returned unchanged.
            if (marker == 0xDA) break
            offset += 2 + length
        }
        return jpeg
    }
}
