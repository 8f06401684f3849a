// Stand-in for CameraX's ImageProxy (androidx.camera.core): one camera frame of the picture before the lens, as a YUV_420_888 Image.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer

class ImageInfo internal constructor(val rotationDegrees: Int)

/**
 * This is a class built from a Bitmap here. In CameraX, ImageProxy is an interface whose frames
 * come from the camera.
 */
class ImageProxy internal constructor(picture: Bitmap, private val onClose: () -> Unit) : AutoCloseable {
    private var closed = false

    val image: Image? = FrameImage(picture, this)

    // The picture is handed in upright, so no rotation is needed to read it.
    val imageInfo = ImageInfo(0)

    override fun close() {
        if (closed) return
        closed = true
        onClose()
    }
}

/** The frame in the camera's own format: a full-size Y plane and half-size U and V planes (BT.601). */
private class FrameImage(picture: Bitmap, private val proxy: ImageProxy) : Image() {
    private val width = picture.width
    private val height = picture.height
    private val timestamp = System.nanoTime()
    private val planes: Array<Plane>

    init {
        val argb = IntArray(width * height)
        picture.getPixels(argb, 0, width, 0, 0, width, height)
        val chromaWidth = (width + 1) / 2
        val y = ByteArray(width * height)
        val u = ByteArray(chromaWidth * ((height + 1) / 2))
        val v = ByteArray(u.size)
        for (row in 0 until height) {
            for (col in 0 until width) {
                val p = argb[row * width + col]
                val r = p shr 16 and 0xff
                val g = p shr 8 and 0xff
                val b = p and 0xff
                y[row * width + col] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).toByte()
                if (row % 2 == 0 && col % 2 == 0) {
                    val i = (row / 2) * chromaWidth + col / 2
                    u[i] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte()
                    v[i] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte()
                }
            }
        }
        planes = arrayOf(FramePlane(y, width), FramePlane(u, chromaWidth), FramePlane(v, chromaWidth))
    }

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = width
    override fun getHeight() = height
    override fun getTimestamp() = timestamp
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes() = planes
    override fun close() = proxy.close()

    private class FramePlane(private val data: ByteArray, private val rowStride: Int) : Plane() {
        override fun getRowStride() = rowStride
        // The pixel stride is always 1 here. YUV_420_888 lets the U and V planes have pixel stride
        // 2, which many phones use.
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(data)
    }
}
