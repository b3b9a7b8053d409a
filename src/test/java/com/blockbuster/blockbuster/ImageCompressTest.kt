/*
 * Sends real JPEG bytes over the "flutter_image_compress" channel and decodes what comes back. A
 * test image with known colour halves and an EXIF turn lets the pixels show whether the turn was
 * applied, and failures are checked by their error codes.
 */
package com.blockbuster.blockbuster

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.media.ExifInterface
import com.blockbuster.blockbuster.DartSide.Error
import exif.ExifReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageCompressTest {
    private val dart = DartSide.start()

    /** A JPEG 80 wide and 40 high, red on the left and blue on the right, that EXIF says to turn 90 degrees. */
    private fun turnedJpeg(): ByteArray {
        val bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)
        // Blue fills the whole bitmap first; the clip then limits the red fill to the left 40×40
        // square.
        Canvas(bitmap).apply { drawColor(Color.BLUE); clipRect(0, 0, 40, 40); drawColor(Color.RED) }
        val file = File(dart.activity.cacheDir, "turned.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The tag is added to the saved file afterwards, so only the EXIF says the image is turned
        // while its pixels stay unturned.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        return file.readBytes()
    }

    /**
     * The 20 and 40 after the bytes are the width and height the output is expected to have;
     * format and keepExif sit in the seventh and eighth places.
     */
    private fun compress(bytes: ByteArray, format: Int, keepExif: Boolean = false) =
        dart.call("flutter_image_compress", "compressWithList", listOf(bytes, 20, 40, 90, 0, true, format, keepExif, 1)).value

    @Test
    fun exifTurnIsAppliedAtTheAskedSize() {
        val out = compress(turnedJpeg(), 0, keepExif = true) as ByteArray
        val image = BitmapFactory.decodeByteArray(out, 0, out.size)
        // Turned 90 degrees, the 80×40 image is 40×80, and at the asked size 20×40; a result of
        // 40×20 would mean the turn was skipped.
        assertEquals(20 to 40, image.width to image.height)
        // A clockwise turn moves the left edge to the top, so red is expected at y 5 and blue at y
        // 35.
        assertTrue(Color.red(image.getPixel(10, 5)) > 200 && Color.blue(image.getPixel(10, 5)) < 60)
        assertTrue(Color.blue(image.getPixel(10, 35)) > 200 && Color.red(image.getPixel(10, 35)) < 60)
        // keepExif keeps the orientation tag in the output even though its pixels are already
        // turned.
        assertEquals(90, ExifReader(out.inputStream()).rotationDegrees())
        val png = compress(turnedJpeg(), 1) as ByteArray
        // Format 1 is PNG, whose signature begins with the byte 0x89.
        assertEquals(0x89.toByte(), png[0])
    }

    @Test
    fun unsupportedFormatAndNonImagesAreErrors() {
        // 2 is not a key in EncoderRegistry, so it must be reported as unsupported; bytes that are
        // no image give the code "unknown".
        assertEquals("unsupported_format", (compress(turnedJpeg(), 2) as Error).code)
        assertEquals("unknown", (compress("no image".toByteArray(), 0) as Error).code)
    }
}
