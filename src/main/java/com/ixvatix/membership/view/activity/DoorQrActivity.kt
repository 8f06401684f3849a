/*
 * Scans a QR code with the back camera, asks a server to unlock a store door for the scanned code,
 * and then moves to the success or fail screen. onCreate checks or requests camera permission;
 * once it is granted, startCamera gets the camera provider and bindCameraUseCases binds a preview
 * and an image analysis use case to this activity's lifecycle. Each analysis frame goes to
 * analyzeImage. The first readable barcode stops the camera and goes to requestUnlock, which posts
 * the request and starts the next screen from its callbacks. The user name from the launching
 * intent is carried on to whichever screen follows.
 */
package com.ixvatix.membership.view.activity

import app.timer.ElapsedTimer
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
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
import permission.PermissionCallback
import permission.PermissionRequest
import permission.PermissionChecker
import okhttp3.Call
import okhttp3.Response
import com.ixvatix.membership.CuApplication
import com.ixvatix.membership.R
import com.ixvatix.membership.network.data.APIBuyselfUnlockData
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import app.payment.webview.LoadingDialogActivity
import kr.co.lorsanix.mpas.MAXY
import app.databinding.DoorQrBinding
import network.ApiCallback
import network.ApiClient
import org.json.JSONException
import org.json.JSONObject
import app.util.AppUtils
import app.util.Logger
import app.util.PrefStore
import java.text.SimpleDateFormat
import java.util.Date

class DoorQrActivity : LoadingDialogActivity() {

    private lateinit var binding: DoorQrBinding
    private lateinit var cameraProvider: ProcessCameraProvider
    private lateinit var camera: Camera

    /**
     * Read from the "name" extra in onCreate. It is passed as "name" to the fail screen and as
     * "user_name" to the success screen.
     */
    var userName: String? = ""
        private set

    /**
     * Holds AppUtils.getAspectRatioType's result. It is read on first use in
     * bindCameraUseCases, after setContentView, and gives preview and analysis the same target
     * aspect ratio.
     */
    private val aspectRatio by lazy {
        val display = binding.previewView.display
        DisplayMetrics().let {
            display.getRealMetrics(it)
            AppUtils.getAspectRatioType(it)
        }
    }

    private val timer = ElapsedTimer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                userName = extras.getString("name")
                Logger.logDebug("mUserName : $userName")
            }
        }

        binding = DoorQrBinding.inflate(layoutInflater)
        setContentView(binding.root)

        MAXY.getInstance().logEvent(1048592L, "BUYself_PS", "바이셀프 시작", 0L)

        binding.btnClose.setOnClickListener { closeOnClick(it) }

        // Without the permission the request flow runs; if the user denies it, only a toast is
        // shown and the camera never starts, leaving just the close button.
        if (PermissionChecker.hasPermissions(this, Manifest.permission.CAMERA)) {
            startCamera()
        } else {
            PermissionRequest.with(this)
                    .setCallback(object : PermissionCallback {
                        override fun onPermissionGranted() {
                            startCamera()
                        }

                        override fun onPermissionDenied(deniedPermissions: List<String>) {
                            AppUtils.showToast(
                                    this@DoorQrActivity,
                                    getString(R.string.toast_permission_not_camera)
                            )
                        }
                    })
                    .setDeniedMessage(getString(R.string.common_permission_not_camera))
                    .setPermissions(Manifest.permission.CAMERA)
                    .start()
        }
    }

    override fun onDestroy() {
        sendEndLog()
        super.onDestroy()
    }


    @SuppressLint(
            "UnsafeExperimentalUsageError",
            "UnsafeOptInUsageError"
    )
    /**
     * Runs ML Kit barcode detection on one camera frame. Image analysis does not deliver the next
     * frame until the current ImageProxy is closed, so the complete listener closes it whether
     * detection succeeds or fails.
     */
    private fun analyzeImage(
            scanner: BarcodeScanner,
            imageProxy: ImageProxy
    ) {
        imageProxy.image?.let { image ->
            scanner.process(InputImage.fromMediaImage(
                    image,
                    imageProxy.imageInfo.rotationDegrees
            )).addOnSuccessListener { barcodes ->
                if (barcodes?.isNotEmpty() == true && !barcodes[0].rawValue.isNullOrEmpty()) {
                    Logger.logError("barcodeScanner addOnSuccessListener : ${barcodes[0].rawValue}")
                    // Unbinding all use cases stops preview and analysis, so frames stop arriving
                    // once a code has been read.
                    cameraProvider.unbindAll()

                    barcodes[0].rawValue?.let { readString ->
                        Logger.logDebug("barcodeScanner readString = $readString")
                        // Every occurrence of "cubuyself_" is removed, not only a leading one; for
                        // example "cubuyself_12345ABC" gives "12345ABC".
                        val scanCd = readString.replace("cubuyself_", "")
                        Logger.logDebug("barcodeScanner scanCd = $scanCd")
                        requestUnlock(scanCd)
                    }
                }
            }.addOnFailureListener {
                image.close()
                imageProxy.close()
                Logger.logError("barcodeScanner addOnFailureListener : $it")
            }.addOnCompleteListener {
                image.close()
                imageProxy.close()
            }
        }
    }

    private fun requestUnlock(scanCode: String) {
        Logger.logDebug("requestApi() scan_cd = $scanCode")
        // store code is the first 5 characters of the scanned code
        val storeCode = if (!TextUtils.isEmpty(scanCode) && scanCode.length > 5) scanCode.substring(
                0,
                5
        ) else scanCode

        val header: MutableMap<String?, String?> = HashMap()
        header["MSG_VER"] = "0001"
        header["MSG_TY"] = "1005" // 전문유형
        header["SYSTEM_TY"] = "3" // 시스템유형(3 : ANDROID)
        // Formatted from the device clock in the default time zone as eight digits: year, then
        // month, then day.
        val dateStr = SimpleDateFormat("yyyyMMdd").format(Date())
        header["TRAN_YMD"] = dateStr // 거래일시
        // This is the store code computed above. For example, scan code "12345ABC" gives "12345",
        // and a code of five characters or fewer, such as "123", is sent whole.
        header["STORE_CD"] = storeCode
        header["POS_NO"] = "00"
        header["TRAN_NO"] = "0000" // 거래번호
        header["PMOD_YN"] = "0"
        header["MOBILE_ID"] = CuApplication.getDeviceId()

        // bearer auth
        header["Authorization"] = if (TextUtils.isEmpty(PrefStore.getInstance().getBuyselfToken())) "" else "Bearer " + PrefStore.getInstance().getBuyselfToken()

        // A JSONException from put is only printed, and the request is still sent with whichever
        // fields were added.
        val body = JSONObject()
        try {
            body.put("SCAN_CD", scanCode)
            body.put("PTN_CD", "8938800792002") // 파트너코드는 고정
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Both callbacks below hide this loading dialog.
        showLoading()
        ApiClient(this)
                .request(
                        "https://cubuyself.bgfretail.com/buyself/mp/item.do",
                        header,
                        body,
                        APIBuyselfUnlockData::class.java,
                        object : ApiCallback<APIBuyselfUnlockData?> {
                            override fun onComplete(
                                    data: APIBuyselfUnlockData?,
                                    call: Call?,
                                    response: Response?
                            ) {
                                hideLoading()
                                // A null result returns after hiding the dialog, without starting
                                // another screen or finishing this one.
                                if (data == null) return
                                Logger.logDebug("buyselfUnlock API() onComplete() : $data")
                                val resCd: String? = data.RES_CD
                                val resMsg: String? = data.RES_MSG
                                val storeCd: String? = data.STORE_CD
                                val storeNm: String? = data.STORE_NM
                                Logger.logDebug("buyselfUnlock RES_CD : $resCd, RES_MSG : $resMsg")
                                Logger.logDebug("buyselfUnlock STORE_CD : $storeCd, STORE_NM : $storeNm")

                                // Only the result code "0000" counts as an unlock; any other code,
                                // including null, leads to the fail screen. The success screen
                                // reads "store_name" and "user_name", while the fail screen reads
                                // "name".
                                if ("0000" == resCd) {
                                    val intent = Intent(this@DoorQrActivity, DoorSuccessActivity::class.java)
                                    intent.putExtra("store_name", storeNm)
                                    intent.putExtra("user_name", userName)
                                    startActivity(intent)
                                } else {
                                    startActivity(
                                            Intent(
                                                    this@DoorQrActivity,
                                                    DoorFailActivity::class.java
                                            ).putExtra("name", userName)
                                    )
                                }
                                // The scanner is finished after either screen is started.
                                finish()
                            }
                        },
                        { call, e ->
                            Logger.logDebug("buyselfUnlock API() ::: onErrorOrCancel()")
                            // The error or cancel callback treats the failure like a rejected
                            // unlock: it opens the fail screen with the user name and closes this
                            // one.
                            hideLoading()
                            startActivity(Intent(this@DoorQrActivity, DoorFailActivity::class.java).putExtra("name", userName))
                            finish()
                        }
                )
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // The future's listener runs on the main executor; if the provider is null, nothing is
        // bound.
        cameraProviderFuture.addListener({
            cameraProviderFuture.get()?.also {
                bindCameraUseCases(it)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    @SuppressLint(
            "UnsafeExperimentalUsageError",
            "UnsafeOptInUsageError"
    )
    private fun bindCameraUseCases(cameraProvider: ProcessCameraProvider) {

        try {
            // This is stored first so that analyzeImage can call unbindAll once a code is read.
            // The lateinit field is set only here.
            this.cameraProvider = cameraProvider
            // Preview and analysis take the same display rotation and the same lazily computed
            // aspect ratio as targets.
            val preview = Preview.Builder()
                    .setTargetRotation(binding.previewView.display.rotation)
                    .setTargetAspectRatio(aspectRatio)
                    .build()

            // Attach the viewfinder's surface provider to preview use case
            preview.setSurfaceProvider(binding.previewView.surfaceProvider)

            val scanner: BarcodeScanner = BarcodeScanning.getClient()
            // Closed when this screen is destroyed.
            lifecycle.addObserver(scanner)

            val imageAnalysis = ImageAnalysis.Builder()
                    .setTargetRotation(binding.previewView.display.rotation)
                    .setTargetAspectRatio(aspectRatio)
                    .build()


            // Frames are analyzed on the main executor, so analyzeImage and its task listeners run
            // on the main thread.
            imageAnalysis.setAnalyzer(
                    ContextCompat.getMainExecutor(this)
            ) { imageProxy: ImageProxy ->
                analyzeImage(scanner, imageProxy)
            }

            val useCaseGroup = UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(imageAnalysis)
                    .build()

            // Binding to this activity's lifecycle lets CameraX start and stop the camera with the
            // screen, so onDestroy does not release it.
            camera = cameraProvider.bindToLifecycle(
                    this,
                    CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                            .build(),
                    useCaseGroup
            )
        } catch (ex: Exception) {
            // Any failure while building or binding is only logged; the screen stays open with no
            // preview and no scanning.
            Logger.logError("bindCameraUseCases failed : $ex")
        }
    }

    private fun closeOnClick(v: View) {
        finish()
    }

    /**
     * Called from onDestroy with the elapsed time read from the timer field.
     */
    private fun sendEndLog() {
        MAXY.getInstance().logEvent(1048593L, "BUYself_PF", "바이셀프 종료", timer.elapsedMillis())
    }
}
