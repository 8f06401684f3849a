/*
 * Opens a back-camera preview, runs each analysis frame through ML Kit barcode scanning, and on
 * the first frame whose first barcode has a non-empty raw value stops the camera and posts that
 * value to the wine item API. onCreate checks camera permission first. startCamera and bindCamera
 * run only once the permission is held; on a denial the settings prompt views are shown instead.
 * bindCamera stores the provider in a field that onBarcodesDetected later uses to unbind the
 * camera. The API answer picks the next screen: a web detail page for result codes 0000 or 2001,
 * or WineBarcodeFailActivity for any other code, an empty body or a request error, after which
 * this activity finishes.
 */
package com.ixvatix.membership.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.media.Image
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import permission.PermissionCallback
import permission.PermissionChecker
import permission.PermissionRequest
import app.payment.webview.LoadingDialogActivity
import okhttp3.Response
import okhttp3.Call
import com.ixvatix.membership.CuApplication
import com.ixvatix.membership.R
import com.ixvatix.membership.network.data.APIBuyselfWineData
import com.google.android.gms.tasks.Task
import app.databinding.WineBarcodeScanBinding
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import network.ApiCallback
import network.ApiClient
import org.json.JSONException
import org.json.JSONObject
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.CameraSelector
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import androidx.camera.core.Preview
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Camera
import androidx.camera.core.ImageProxy
import app.util.AppUtils
import app.util.Logger
import app.util.PrefStore

class WineBarcodeActivity : LoadingDialogActivity() {

    /**
     * Set in onCreate before any other member reads it, including the lazy aspectRatio.
     */
    private lateinit var binding: WineBarcodeScanBinding

    /**
     * Spread into both the permission check and the permission request, so the two always cover
     * the same set.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA)

    /**
     * Assigned at the start of bindCamera, before the analyzer is set, so by the time a barcode is
     * detected it holds the provider to unbind.
     */
    private lateinit var cameraProvider: ProcessCameraProvider
    private lateinit var camera: Camera

    /**
     * Computed on first read from the real metrics of the preview's display, which is only
     * available while the view is attached to a window; the first read is inside bindCamera, after
     * the provider future completes.
     */
    private val aspectRatio: Int by lazy {
        val displayMetrics = DisplayMetrics()
        binding.previewView.display.getRealMetrics(displayMetrics)
        AppUtils.getAspectRatioType(displayMetrics)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WineBarcodeScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupClickListeners()

        // With the permission already held the camera starts at once; otherwise PermissionRequest
        // asks the user and reports the result through the callback below.
        if (PermissionChecker.hasPermissions(this, *permissions)) {
            startCamera()
        } else {
            val builder = PermissionRequest.with(this)
            builder.setCallback(object : PermissionCallback {
                override fun onPermissionGranted() {
                    startCamera()
                }

                // A denial leaves the camera unstarted and shows the views whose setting button
                // opens the app settings, where the permission can be granted.
                override fun onPermissionDenied(deniedPermissions: List<String>) {
                    showPermissionDeniedViews()
                    AppUtils.showToast(this@WineBarcodeActivity, getString(R.string.toast_permission_not_camera))
                }
            })
            builder.setDeniedMessage(getString(R.string.common_permission_not_camera))
            builder.setPermissions(*permissions)
            builder.start()
        }
    }

    private fun setupClickListeners() {
        binding.closeButton.setOnClickListener { onCloseClicked(it) }
        binding.settingButton.setOnClickListener { onSettingClicked(it) }
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun onSettingClicked(view: View) {
        AppUtils.openAppSettings(this)
    }

    /**
     * Uses the MLKit Barcode Scanning Model to decode every frame the camera sees
     */
    @SuppressLint("UnsafeExperimentalUsageError")
    private fun processImageProxy(
        barcodeScanner: BarcodeScanner,
        imageProxy: ImageProxy
    ) {
        // Frames with no backing media image are skipped. The rotation passed along lets ML Kit
        // read barcodes whatever the device orientation.
        imageProxy.image?.let { image ->
            val inputImage =
                InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)

            // The scan is asynchronous, and its listeners run after this method returns.
            // ImageAnalysis delivers no new frame to the analyzer until this one is closed, which
            // the completion listener does.
            barcodeScanner.process(inputImage)
                .addOnSuccessListener { barcodes ->
                    onBarcodesDetected(barcodes)
                }
                .addOnFailureListener { exception ->
                    onProcessFailure(image, imageProxy, exception)
                }
                .addOnCompleteListener { task ->
                    onProcessComplete(image, imageProxy, task)
                }
        }
    }

    /**
     * Only the first barcode in the list is used: for a list [A, B], A's raw value is sent and B
     * is ignored.
     */
    private fun onBarcodesDetected(barcodes: List<Barcode>?) {
        // 바코드가 없으면 끝
        if (barcodes.isNullOrEmpty()) return

        // 바코드값이 없으면 끝
        if (barcodes[0].rawValue.isNullOrEmpty()) return

        Logger.logError("processImageProxy addOnSuccessListener : ${barcodes[0].rawValue}")

        // 카메라 종료
        cameraProvider.unbindAll()

        // rawValue was checked to be non-empty above, so this null check only satisfies the type
        // system.
        val wineCode = barcodes[0].rawValue
        if (wineCode != null)
            requestWineInfo(wineCode)
    }

    /**
     * Logs the scan error and closes the frame. onProcessComplete also closes it, because it runs
     * after success and failure alike.
     */
    private fun onProcessFailure(image: Image, imageProxy: ImageProxy, exception: Exception) {
        image.close()
        imageProxy.close()
        Logger.logError("processImageProxy addOnFailureListener : $exception")
    }

    /**
     * Runs after every scan, whether it succeeded or failed. Closing the proxy hands the frame
     * buffer back to CameraX.
     */
    private fun onProcessComplete(image: Image, imageProxy: ImageProxy, task: Task<*>) {
        image.close()
        imageProxy.close()
    }

    /**
     * Needs a stored customer id. Without one, the not-logged-in toast is shown and the screen
     * closes before any request. Otherwise the header map and JSON body are built and passed to
     * ApiClient with a typed callback for a response and a lambda for errors.
     */
    private fun requestWineInfo(scan_cd: String) {
        Logger.logDebug("requestApi() scan_cd = $scan_cd")

        // 로그인 체크
        val prefs = PrefStore.getInstance()
        val auth_token = prefs.getAuthToken()
        val cust_id = prefs.getCustId()
        if (TextUtils.isEmpty(cust_id)) {
            // The camera is already unbound: the screen closes with the message.
            AppUtils.showToast(this, getString(R.string.toast_not_login_message))
            finish()
            return
        }

        // request data
        val map = HashMap<String?, String?>()
        val json = JSONObject()
        map["MSG_VER"] = "0001"
        map["MSG_TY"] = "1010"
        map["SYSTEM_TY"] = "6"
        // Eight digits (four for the year, two each for the month and day), formatted in the
        // device's default time zone.
        val sdf = SimpleDateFormat("yyyyMMdd")
        val today_date = sdf.format(java.util.Date())
        map["TRAN_YMD"] = today_date
        map["STORE_CD"] = "39418"
        map["POS_NO"] = "01"
        map["TRAN_NO"] = "0000"
        map["PMOD_YN"] = "0"
        map["MOBILE_ID"] = CuApplication.getDeviceId()
        // An empty token still sends the Authorization key, with an empty value; a non-empty token
        // gets the Bearer prefix.
        map["Authorization"] = if (TextUtils.isEmpty(auth_token)) "" else "Bearer $auth_token"
        try {
            // The body asks for a quantity of one for the scanned code.
            json.put("INPUT_TY", "S")
            json.put("SCAN_CD", scan_cd)
            json.put("SALE_QTY", "1")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Both the completion callback and onRequestError hide this dialog, so every outcome of
        // the request clears it.
        showLoading()
        ApiClient(this).request(
            "https://api.store.example/buyself/mp/item.do",
            map,
            json,
            APIBuyselfWineData::class.java,
            object :
                ApiCallback<APIBuyselfWineData> {
                // Every path through this callback ends in finish, including the encoding-failure
                // catch, so this scanner screen never stays open behind the next one.
                override fun onComplete(
                    data: APIBuyselfWineData?,
                    call: Call?,
                    response: Response?
                ) {
                    hideLoading()
                    // An empty body opens the fail page, like an unknown result code.
                    if (data == null) {
                        startActivity(Intent(this@WineBarcodeActivity, WineBarcodeFailActivity::class.java))
                        finish()
                        return
                    }

                    Logger.logDebug("buyself wine API() onComplete() : $data")

                    val res_cd = data.RES_CD
                    Logger.logDebug("buyself wine API() RES_CD : $res_cd")

                    // Only 0000 and 2001 open the detail page. Any other RES_CD, including null,
                    // falls to the fail page.
                    if ("0000" == res_cd || "2001" == res_cd) {
                        // 와인 상세 페이지 호출
                        var url: String? = null
                        try {
                            // Each value is URL-encoded as UTF-8, so spaces or an & inside the
                            // event message cannot split the query into extra parameters.
                            val sb = StringBuilder()
                            sb.append("https://www.partner.example/shop?")
                            sb.append("scan_cd=").append(URLEncoder.encode(scan_cd, "UTF-8"))
                                .append("&")
                            sb.append("sale_price=")
                                .append(
                                    URLEncoder.encode(
                                        data.SALE_PRICE.toString(),
                                        "UTF-8"
                                    )
                                ).append("&")
                            sb.append("event_msg=")
                                .append(URLEncoder.encode(data.EVENT_MSG, "UTF-8"))
                                .append("&")
                            sb.append("cust_id=").append(URLEncoder.encode(cust_id, "UTF-8"))
                            url = sb.toString()
                            Logger.logDebug("buyself wine API() url:  $url")
                            // The url extra carries the built query address, and the title extra
                            // carries the fixed screen title.
                            val intent =
                                Intent(this@WineBarcodeActivity, CuSubWebActivity::class.java)
                            intent.putExtra("url", url)
                            intent.putExtra("title", "와인상세")
                            startActivity(intent)
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                    } else {
                        // fail page open
                        val intent =
                            Intent(this@WineBarcodeActivity, WineBarcodeFailActivity::class.java)
                        startActivity(intent)
                    }
                    // Reached after the detail branch, the fail branch and the encoding-failure
                    // catch alike.
                    finish()
                }
            },
            { call, error ->
                onRequestError(call, error)
            }
        )
    }

    /**
     * The error itself is only logged. The user always lands on the fail page, and the scanner
     * screen closes.
     */
    private fun onRequestError(call: Call?, error: Exception) {
        Logger.logDebug("buyself wine API() ::: onErrorOrCancel()")
        hideLoading()

        // fail page open
        val intent = Intent(this@WineBarcodeActivity, WineBarcodeFailActivity::class.java)
        startActivity(intent)
        finish()
    }

    // Initialize CameraX, and prepare to bind the camera use cases
    private fun startCamera() {
        // Hides the no-permission views so that only the preview shows once the camera is allowed.
        binding.appSettingButtonLayout.visibility = View.GONE
        binding.noPermissionLayout.visibility = View.GONE

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        // The provider future completes asynchronously. Its listener runs on the main thread,
        // where binding to the activity lifecycle and reading the preview display both take place.
        cameraProviderFuture.addListener({
            // Used to bind the lifecycle of cameras to the lifecycle owner
            cameraProviderFuture.get()?.let { bindCamera(it) }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun showPermissionDeniedViews() {
        binding.appSettingButtonLayout.visibility = View.VISIBLE
        binding.noPermissionLayout.visibility = View.VISIBLE
    }

    /**
     * Declare and bind preview and analysis use cases
     */
    @SuppressLint("UnsafeExperimentalUsageError")
    private fun bindCamera(cameraProvider: ProcessCameraProvider) {
        try {
            this.cameraProvider = cameraProvider

            // Preview
            val preview = Preview.Builder()
                .setTargetRotation(binding.previewView.display.rotation)
                .setTargetAspectRatio(aspectRatio)
                .build()

            // the app's viewfinder surface.
            preview.setSurfaceProvider(binding.previewView.surfaceProvider)

            // One scanner client is reused for every frame delivered by this binding.
            val barcodeScanner = BarcodeScanning.getClient()
            // Closed when this screen is destroyed.
            lifecycle.addObserver(barcodeScanner)

            // ImageAnalysis
            val imageAnalysis = ImageAnalysis.Builder()
                .setTargetRotation(binding.previewView.display.rotation)
                .setTargetAspectRatio(aspectRatio)
                .build()

            // Analysis runs on the main executor. ML Kit task listeners without an executor also
            // run on the main thread, so detection, the API request and the UI updates all start
            // there.
            imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this)) { imageProxy ->
                onImageProxyReady(barcodeScanner, imageProxy)
            }

            // Create useCaseGroup
            val useCaseGroup = UseCaseGroup.Builder()
                .addUseCase(preview)
                .addUseCase(imageAnalysis)
                .build()

            // CameraSelector - makes assumption that we're only using the back camera
            val cameraSelector = CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build()

            // Ties preview and analysis to this activity's lifecycle, so CameraX stops them along
            // with it. An exception while binding is logged and leaves the preview empty.
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup)
        } catch (e: Exception) {
            Logger.logError("bindCamera failed : $e")
        }
    }

    /**
     * Called once for each analysis frame, on the main thread.
     */
    private fun onImageProxyReady(barcodeScanner: BarcodeScanner, imageProxy: ImageProxy) {
        processImageProxy(barcodeScanner, imageProxy)
    }
}
