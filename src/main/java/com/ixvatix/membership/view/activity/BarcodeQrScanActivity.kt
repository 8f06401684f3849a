/*
 * Scans a barcode or QR code with the back camera and returns its raw text to the caller with
 * RESULT_OK; the close button and back press return RESULT_CANCELED instead. onCreate checks the
 * camera permission, then either starts the camera or requests it, and shows the denied layout if
 * it is refused. startCamera obtains the CameraX provider asynchronously, and bindCamera ties a
 * preview and an image-analysis use case to this activity's lifecycle. Each analyzed frame goes to
 * the ML Kit scanner, and the first frame that yields a raw value ends the screen. A start event
 * is logged in onCreate and an end event with elapsed time in onDestroy.
 */
package com.ixvatix.membership.view.activity

import android.Manifest
import android.content.Intent
import android.media.Image
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import app.databinding.ActivityBarcodeQrScanBinding
import app.payment.webview.LoadingDialogActivity
import app.util.AppUtils
import app.util.Logger
import permission.PermissionCallback
import permission.PermissionChecker
import permission.PermissionRequest
import app.timer.ElapsedTimer
import com.ixvatix.membership.R
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.common.util.concurrent.ListenableFuture
import kr.co.lorsanix.mpas.MAXY

class BarcodeQrScanActivity : LoadingDialogActivity() {

    //region View Binding

    private lateinit var binding: ActivityBarcodeQrScanBinding

    //endregion

    //region CameraX

    private lateinit var cameraProvider: ProcessCameraProvider
    private var camera: Camera? = null

    //endregion

    private val permissions: Array<String> = arrayOf(Manifest.permission.CAMERA)

    /**
     * Read only by logScanEnd, which reports its elapsedMillis with the end event.
     */
    private val scanTimer = ElapsedTimer()

    /**
     * Holds the aspect-ratio value from AppUtils.getAspectRatioType. It is lazy
     * because previewView.display is available only once the view is attached, and the first read
     * happens in bindCamera.
     */
    private val aspectRatio by lazy {
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        binding.previewView.display.getRealMetrics(displayMetrics)
        AppUtils.getAspectRatioType(displayMetrics)
    }

    /**
     * Back press cancels the same way as the close button, so the caller gets RESULT_CANCELED and
     * no "code" extra.
     */
    override fun onBackPressed() {
        Logger.logDebug("onBackPressed() :::")
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBarcodeQrScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The start event passes 0 as its last argument, while the matching end event in
        // logScanEnd passes the time measured by scanTimer.
        MAXY.getInstance().logEvent(1048592L, "Wallet_PS", "월렛스캔 시작", 0L)
        setupClickListeners()

        // When the permission is already held the camera starts at once; otherwise the request
        // callback either starts the camera or shows the denied layout with a toast.
        if (PermissionChecker.hasPermissions(this, *permissions)) {
            startCamera()
        } else {
            PermissionRequest.with(this)
                .setCallback(object : PermissionCallback {
                    override fun onPermissionGranted() {
                        this@BarcodeQrScanActivity.onPermissionGranted()
                    }

                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                        this@BarcodeQrScanActivity.onPermissionDenied()
                        AppUtils.showToast(this@BarcodeQrScanActivity, getString(R.string.toast_permission_not_camera))
                    }
                })
                .setDeniedMessage(getString(R.string.common_permission_not_camera))
                .setPermissions(*permissions)
                .start()
        }
    }

    override fun onDestroy() {
        logScanEnd()
        super.onDestroy()
    }

    private fun logScanEnd() {
        MAXY.getInstance().logEvent(1048593L, "Wallet_PF", "월렛스캔 종료", scanTimer.elapsedMillis())
    }

    private fun setupClickListeners() {
        binding.btnClose.setOnClickListener(::onCancelClick)
        binding.btnSettings.setOnClickListener(::onSettingsClick)
    }

    private fun onCancelClick(v: View?) {
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun onSettingsClick(v: View?) {
        AppUtils.openAppSettings(this)
    }

    private fun onPermissionGranted() {
        startCamera()
    }

    private fun onPermissionDenied() {
        showPermissionDenied()
    }

    private fun startCamera() {
        binding.permissionDeniedLayout.visibility = View.GONE
        binding.permissionDeniedOverlay.visibility = View.GONE
        val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main thread after the future completes, so get() returns the
        // finished provider without blocking.
        cameraProviderFuture.addListener({
            val cameraProvider: ProcessCameraProvider? = cameraProviderFuture.get()
            if (cameraProvider != null) bindCamera(cameraProvider)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun showPermissionDenied() {
        binding.permissionDeniedLayout.visibility = View.VISIBLE
        binding.permissionDeniedOverlay.visibility = View.VISIBLE
    }

    private fun bindCamera(cameraProvider: ProcessCameraProvider) {
        try {
            // Kept in the field so that onBarcodeScanned can unbind every use case after a
            // successful read.
            this.cameraProvider = cameraProvider

            // Preview and analysis use the same display rotation and aspect ratio, so the frames
            // that are analyzed match what the preview shows.
            val preview: Preview = Preview.Builder()
                .setTargetRotation(binding.previewView.display.rotation)
                .setTargetAspectRatio(aspectRatio)
                .build()
                .apply {
                    setSurfaceProvider(binding.previewView.surfaceProvider)
                }

            val scanner: BarcodeScanner = BarcodeScanning.getClient()
            // Closed when this screen is destroyed.
            lifecycle.addObserver(scanner)
            val analyze: ImageAnalysis = ImageAnalysis.Builder()
                .setTargetRotation(binding.previewView.display.rotation)
                .setTargetAspectRatio(aspectRatio)
                .build().apply {
                    // Frames are analyzed on the main thread, and CameraX delivers the next frame
                    // only after the current ImageProxy is closed, which the scanner's listeners
                    // do.
                    setAnalyzer(ContextCompat.getMainExecutor(this@BarcodeQrScanActivity)) { imageProxy ->
                        scanImage(scanner, imageProxy)
                    }
                }

            val group = UseCaseGroup.Builder().addUseCase(preview).addUseCase(analyze).build()

            // Binding to this activity's lifecycle lets CameraX stop the camera with the activity;
            // any exception thrown while binding is only logged.
            camera = this.cameraProvider.bindToLifecycle(this, CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build(), group)
        } catch (e: Exception) {
            Logger.logError("bindCamera failed : $e")
        }
    }

    private fun scanImage(scanner: BarcodeScanner, imageProxy: ImageProxy) {
        val image: Image? = imageProxy.image
        if (image != null) {
            // Passing the frame's rotation lets ML Kit read codes in any device orientation.
            val inputImage = InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)

            // The success or failure listener runs first, depending on the outcome, and the
            // complete listener runs after either one.
            scanner.process(inputImage)
                .addOnSuccessListener { barcodes: List<Barcode>? -> onBarcodeScanned(barcodes) }
                .addOnFailureListener { e: Exception -> onScanFailed(image, imageProxy, e) }
                .addOnCompleteListener { onScanComplete(image, imageProxy, it) }
        }
    }

    private fun onBarcodeScanned(barcodes: List<Barcode>?) {
        // Only the first detected barcode counts; a frame with none, or whose first barcode has a
        // null raw value, leaves scanning running for the next frame.
        if (!barcodes.isNullOrEmpty()) {
            barcodes[0].rawValue?.let {
                Logger.logError("processImageProxy addOnSuccessListener : $it")
                val intent = Intent()
                // The caller reads the scanned text from the "code" extra of the result intent.
                intent.putExtra("code", it)
                setResult(RESULT_OK, intent)
                finish()
                cameraProvider.unbindAll()
            }
        }
    }

    private fun onScanFailed(image: Image, imageProxy: ImageProxy, e: Exception) {
        // 실패한 경우
        image.close()
        imageProxy.close()
        Logger.logError("processImageProxy addOnFailureListener : $e")
    }

    private fun onScanComplete(image: Image, imageProxy: ImageProxy, task: Task<List<Barcode>>) {
        image.close()
        imageProxy.close()
    }
}
