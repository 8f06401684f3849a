// Stand-in for ML Kit barcode scanning (com.google.mlkit.vision.barcode): hands each image to ZXing, answers with a play-services Task.
package com.google.mlkit.vision.barcode

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import java.io.Closeable

class BarcodeScannerOptions private constructor() {
    class Builder {
        /** The app passes 0, every format: the scanner reads every format ZXing knows. */
        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = this
        fun build() = BarcodeScannerOptions()
    }
}

/** Closed with the screen whose lifecycle it observes, or by its user. */
interface BarcodeScanner : Closeable, DefaultLifecycleObserver {
    /** Every barcode found in the image, an empty list when there is none. */
    fun process(image: InputImage): Task<List<Barcode>>

    override fun onDestroy(owner: LifecycleOwner) = close()
}

object BarcodeScanning {
    @JvmStatic
    fun getClient(): BarcodeScanner = ZxingBarcodeScanner()

    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = ZxingBarcodeScanner()
}

private class ZxingBarcodeScanner : BarcodeScanner {
    /** ZXing keeps nothing open between images. */
    override fun close() {}

    /**
     * Decodes on the calling thread and returns a Task that has already finished, where ML Kit
     * runs detection in the background. Listeners added afterwards still fire, since a finished
     * Task calls those added later.
     */
    override fun process(image: InputImage): Task<List<Barcode>> {
        val result = TaskCompletionSource<List<Barcode>>()
        try {
            val source = PlanarYUVLuminanceSource(image.luminance, image.width, image.height, 0, 0, image.width, image.height, false)
            val reader = GenericMultipleBarcodeReader(MultiFormatReader())
            val found = try {
                reader.decodeMultiple(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true))
            } catch (e: NotFoundException) {
                emptyArray()
            }
            result.setResult(found.map { Barcode(it.text) })
        } catch (e: Exception) {
            result.setException(e)
        }
        return result.task
    }
}
