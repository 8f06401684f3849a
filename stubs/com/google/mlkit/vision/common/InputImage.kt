// Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common): the image to scan, kept as upright luminance for ZXing.
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.BitmapFactory
import android.media.Image
import android.net.Uri
import java.io.IOException

/**
 * Keeps only brightness, and its size is internal, so app code cannot call getWidth or getHeight
 * as it can on ML Kit's InputImage.
 */
class InputImage private constructor(
    /** One byte of brightness a pixel, row by row, already turned upright. */
    internal val luminance: ByteArray,
    internal val width: Int,
    internal val height: Int
) {
    companion object {
        /** A camera frame (YUV_420_888): its Y plane is the brightness; rotationDegrees turns it upright. */
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            val plane = image.planes[0]
            val buffer = plane.buffer
            val w = image.width
            val h = image.height
            val y = ByteArray(w * h)
            for (row in 0 until h) {
                for (col in 0 until w) y[row * w + col] = buffer.get(row * plane.rowStride + col * plane.pixelStride)
            }
            return rotate(y, w, h, rotationDegrees)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun fromFilePath(context: Context, uri: Uri): InputImage {
            val bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Can not decode image: $uri")
            val w = bitmap.width
            val h = bitmap.height
            val argb = IntArray(w * h)
            bitmap.getPixels(argb, 0, w, 0, 0, w, h)
            val y = ByteArray(w * h) { i ->
                val p = argb[i]
                (((p shr 16 and 0xff) * 299 + (p shr 8 and 0xff) * 587 + (p and 0xff) * 114) / 1000).toByte()
            }
            return InputImage(y, w, h)
        }

        private fun rotate(y: ByteArray, w: Int, h: Int, degrees: Int): InputImage = when ((degrees % 360 + 360) % 360) {
            90 -> InputImage(ByteArray(w * h) { i -> y[(h - 1 - i % h) * w + i / h] }, h, w)
            180 -> InputImage(ByteArray(w * h) { i -> y[w * h - 1 - i] }, w, h)
            270 -> InputImage(ByteArray(w * h) { i -> y[(i % h) * w + (w - 1 - i / h)] }, h, w)
            else -> InputImage(y, w, h)
        }
    }
}
