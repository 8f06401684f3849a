/*
 * Turns text into barcode bitmaps with ZXing and formats long numbers for display. createBarcode
 * and generateCode128 fix the format to Code 128 and pass the text on to encodeBitmap.
 * encodeBitmap builds the encode hints, encodes the text into a bit matrix, paints it black on
 * white into an ARGB bitmap and hands that bitmap to rotate. Failures along this path end as a
 * null bitmap, not a thrown exception.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import java.util.EnumMap

object BarcodeGenerator {

    // UTF-8 is only needed when a character lies outside ISO-8859-1
    private fun getCharacterSet(contents: CharSequence): String? {
        var encoding: String? = null
        for (element in contents) {
            if (element.code > 0xFF) {
                encoding = "UTF-8"
                break
            }
        }
        // Null means no CHARACTER_SET hint is set, so the writer uses its own default charset.
        return encoding
    }

    fun rotate(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // Passing the full source bounds with a matrix lets Android size the new bitmap to the
        // rotated bounds, so a 90 degree turn of a 300x100 bitmap gives 100x300.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    fun encodeBitmap(contents: String?, format: BarcodeFormat, img_width: Int, img_height: Int, img_rotate: Int, margin: Int?): Bitmap? {
        if (contents == null) {
            return null
        }

        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)

        val encoding = getCharacterSet(contents)
        if (encoding != null) {
            hints[EncodeHintType.CHARACTER_SET] = encoding
        }

        // Overwrite margin
        if (margin != null) {
            hints[EncodeHintType.MARGIN] = margin
        }

        val writer = MultiFormatWriter()
        val result: BitMatrix
        try {
            result = writer.encode(contents, format, img_width, img_height, hints)
        } catch (iae: IllegalArgumentException) {
            // Unsupported format
            return null
        }

        val width = result.width
        val height = result.height
        // Pixels are stored row by row: with width 200, module (3, 2) lands at index 2*200+3 =
        // 403, which matches the stride passed to setPixels.
        val pixels = IntArray(width * height)
        var haspixel = false
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                if (!haspixel && result[x, y]) {
                    haspixel = true
                }
                pixels[offset + x] = if (result[x, y]) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return rotate(bitmap, img_rotate.toFloat())
    }

    /**
     * function for code 128
     */
    fun generateCode128(barcodeString: String?, width: Int, height: Int, img_rotate: Int): Bitmap? {
        try {
            return encodeBitmap(barcodeString,
                BarcodeFormat.CODE_128, width, height, img_rotate, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun formatNumber(number: String): String {
        var account: String = number
        // Input of 17 or more characters is cut to its first 16, while 16 characters stay as they
        // are.
        if (account.length >= 17) {
            account = account.substring(0, 16)
        }
        val buffer = StringBuffer()
        var formattedAccount: String
        // Only 14 to 16 characters are grouped: "1234567890123456" becomes "1234  5678  9012
        // 3456", while 13 or fewer are returned unchanged.
        if (account.length > 13) {
            for (i in account.indices) {
                if (i != 0 && i % 4 == 0) {
                    buffer.append("  ")
                }
                buffer.append(account[i])
            }
            formattedAccount = buffer.toString()
        } else {
            formattedAccount = buffer.append(account).toString()
        }
        return formattedAccount
    }

    fun createBarcode(barcodeString: String?, width: Int, height: Int): Bitmap? {
        // Angle 0 leaves the barcode unrotated, and null input gives null.
        return generateCode128(barcodeString, width, height, 0)
    }
}
