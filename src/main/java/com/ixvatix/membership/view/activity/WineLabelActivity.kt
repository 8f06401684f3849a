/*
 * Captures a wine label photo with CameraX, shrinks it and uploads it to a wine search service,
 * then sends the user on according to the reply. The capture button first checks for a logged-in
 * customer and waits 250 ms, then calls takePhoto. takePhoto writes the image to a fixed file and
 * hands it to ImageSaveCallback, which resizes the file in place and uploads it.
 * WineSearchCallback then opens a detail page built from wine_id and vintage, or, when a scan code
 * comes back, queries an item API through BuyselfWineCallback and opens a price page. The ending
 * failure paths start WineLabelFailActivity and finish this screen.
 */
package com.ixvatix.membership.view.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import permission.PermissionCallback
import permission.PermissionChecker
import permission.PermissionRequest
import app.payment.webview.LoadingDialogActivity
import okhttp3.Response
import okhttp3.Call
import com.ixvatix.membership.R
import com.ixvatix.membership.network.data.APIBuyselfWineData
import com.ixvatix.membership.network.data.APIWineSearchData
import app.databinding.WineLabelBinding
import network.ApiCallback
import network.ApiClient
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject
import androidx.camera.core.Preview
import androidx.camera.core.ImageCapture
import androidx.camera.core.Camera
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.CameraSelector
import app.util.AppUtils
import app.util.Logger
import app.util.PrefStore

class WineLabelActivity : LoadingDialogActivity() {

    private lateinit var binding: WineLabelBinding

    // 카메라 구현
    private var preview: Preview? = null
    /**
     * Stays null until the provider listener in startCamera runs, and takePhoto returns early
     * while it is null, so a tap before then captures nothing.
     */
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null
    /**
     * Filled in asynchronously by the listener in startCamera rather than at construction.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
    private val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    /**
     * Assigned in onCreate, and getActivityContext returns it, so the nested callbacks depend on
     * onCreate having run first.
     */
    private lateinit var context: Context

    /**
     * Receives the CameraX result on the main executor that takePhoto passes in. It holds the
     * activity so it can show and hide loading, start the next screen and finish.
     */
    class ImageSaveCallback(
        private val file: File,
        private val activity: WineLabelActivity
    ) : ImageCapture.OnImageSavedCallback {

        override fun onImageSaved(
            outputFileResults: ImageCapture.OutputFileResults
        ) {
            Log.e("WineLabelActivity", Uri.fromFile(file).toString())

            val options = BitmapFactory.Options()
            // A sample size of 1 decodes at full resolution, and the size is reduced afterwards by
            // scaleBitmapToMaxLength.
            options.inSampleSize = 1 //1 / 1
            var originalBitmap: Bitmap? =
                BitmapFactory.decodeFile(file.absolutePath, options)

            var degree = AppUtils.getImageRotation(file.absolutePath)
            Logger.logDebug("onImageSaved degree : $degree")
            // Only a positive degree triggers a rotation, so 0 keeps the bitmap as decoded, while
            // 90 rotates it by 90 before scaling.
            if (degree > 0) {
                originalBitmap = AppUtils.rotateBitmap(originalBitmap!!, degree)
            }

            var resizeBitmap: Bitmap? = originalBitmap?.run {
                // Passes 1000 as the length limit, and a null decode leaves resizeBitmap null,
                // which in turn makes picture null.
                AppUtils.scaleBitmapToMaxLength(this, 1000)
            }

            Logger.logDebug(
                "onImageSaved resizeWidth : " + resizeBitmap?.width + ", " +
                        "resizeHeight : " + resizeBitmap?.height
            )
            // The scaled JPEG is written back to the same path, replacing the capture. picture is
            // null whenever decoding produced no bitmap or the file could not be written.
            var picture: File? = resizeBitmap?.run { AppUtils.saveBitmapAsJpeg(this, file.absolutePath) }
            val custId = PrefStore.getInstance().getCustId()
            // The resize and save above have already happened, so an empty or null id stops here
            // with a toast and no upload.
            if (TextUtils.isEmpty(custId)) {
                AppUtils.showToast(
                    activity, activity.getString(R.string.toast_not_login_message)
                )
                return
            }

            if (picture == null) {
                return
            }

            val client = ApiClient(activity)
            // This loading indicator is hidden by WineSearchCallback.onComplete or by the error
            // lambda, whichever runs.
            activity.showLoading()

            // The isEmpty check above rejects both null and "", so custId is non-null here.
            val theCallback = WineSearchCallback(activity, custId!!)
            client.uploadFile("https://www.winegraph.co.kr/api/search/wine/external", picture, APIWineSearchData::class.java, theCallback) {
                // Runs on error or cancel of the upload, hiding loading, opening the fail screen
                // and closing this one.
                call, error ->

                Logger.logDebug("wineGraph API() ::: onErrorOrCancel()")
                activity.hideLoading()
                val intent = Intent(activity.getActivityContext(), WineLabelFailActivity::class.java)
                activity.startActivity(intent)
                activity.finish()
            }

            // Runs as soon as uploadFile returns, removing the frozen frame that takePhoto put
            // over the viewfinder.
            activity.showPreview(false)
        }

        override fun onError(exception: ImageCaptureException) {
            // Only logs and clears the frozen frame, leaving the camera bound so another capture
            // can be tried.
            Log.e("WineLabelActivity", exception.localizedMessage)
            activity.showPreview(false)
        }

        /**
         * Checks the search reply in a fixed order: null data, then HTTP status, then a missing
         * data object, and finally whether scan_cd is empty. That last check chooses between a
         * direct detail page and the item lookup.
         */
        class WineSearchCallback(
            private val activity: WineLabelActivity, private val custId: String,
        ) : ApiCallback<APIWineSearchData?> {

            override fun onComplete(data: APIWineSearchData?, call: Call?, response: Response) {

                activity.hideLoading()

                if (data == null) {
                    // Returns without finishing, so the user stays on the camera screen.
                    return
                }

                Logger.logDebug("wineGraph API() ::: response.code() " + response.code)

                // Any other status, such as 404 or 500, opens the fail screen.
                if (response.code != 200) {
                    val intent = Intent(activity.getActivityContext(), WineLabelFailActivity::class.java)
                    activity.startActivity(intent)
                    activity.finish()
                    return
                }

                Logger.logDebug("wineGraph API() ::: exec_time() " + data.exec_time)
                Logger.logDebug("wineGraph API() ::: data() " + data.data)

                if (data.data == null) {
                    val intent = Intent(activity.getActivityContext(), WineLabelFailActivity::class.java)
                    activity.startActivity(intent)
                    activity.finish()

                    return
                }

                val imageData = data.data
                var scanCd: String? = imageData!!.scan_cd
                // A null or empty scan_cd selects the direct detail page, and any non-empty value
                // goes on to the item lookup below.
                if (TextUtils.isEmpty(scanCd)) {
                    // Without both wine_id and vintage there is no page to open: the fail screen
                    // opens instead.
                    var wine_id = imageData.wine_id
                    var vintage = imageData.vintage
                    if (wine_id == null || vintage == null) {
                        activity.startActivity(Intent(activity.getActivityContext(), WineLabelFailActivity::class.java))
                        activity.finish()
                        return
                    }

                    var url = ""
                    // Each value is URL-encoded so characters such as & cannot split the query;
                    // URLEncoder turns a space into "+" and leaves "2015" unchanged.
                    try {
                        url =
                            "https://www.winegraph.co.kr/wine?" +
                                    "wine_id=" + URLEncoder.encode(wine_id, "UTF-8") +
                                    "&" +
                                    "vintage=" + URLEncoder.encode(vintage, "UTF-8") +
                                    "&" +
                                    "cust_id=" + URLEncoder.encode(custId, "UTF-8")

                        Logger.logDebug("wine graph API() url:  $url")

                        val webViewIntent =
                            Intent(activity.getActivityContext(), CuSubWebActivity::class.java)
                        webViewIntent.putExtra("url", url)
                        webViewIntent.putExtra("title", "와인상세")
                        activity.startActivity(webViewIntent)
                    } catch (e: UnsupportedEncodingException) {
                        // If encoding throws, no page is started, but the activity still finishes
                        // below.
                        e.printStackTrace()
                    }

                    // Finishes whether or not the detail page was started, so this branch never
                    // returns to the camera.
                    activity.finish()

                    return
                }

                // 와인바코드 API 를 호출
                val apiClient: ApiClient = ApiClient(activity)
                // These header fields travel as the map argument of apiClient.request, separate
                // from the JSON body built below.
                val props: MutableMap<String?, String?> = HashMap()
                props["MSG_VER"] = "0001"
                props["MSG_TY"] = "1010"
                props["SYSTEM_TY"] = "6"
                // Uses the device's default locale and time zone, producing eight zero-padded
                // digits in year, month, day order.
                val transDate = SimpleDateFormat("yyyyMMdd")
                val yyyymmdd: String = transDate.format(Date())
                props["TRAN_YMD"] = yyyymmdd
                props["STORE_CD"] = "39418"
                props["POS_NO"] = "01"
                props["TRAN_NO"] = "0000"
                props["PMOD_YN"] = "0"
                props["MOBILE_ID"] = "TEST"

                // The body carries the scan code from the search reply with a fixed quantity of 1.
                val jsonParams = JSONObject()
                try {
                    jsonParams.put("INPUT_TY", "S")
                    jsonParams.put("SCAN_CD", scanCd)
                    jsonParams.put("SALE_QTY", "1")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // scanCd is non-empty here because the empty case returned above.
                val theCallback = BuyselfWineCallback(activity, scanCd!!, custId)

                apiClient.request(
                    "https://pos-api.example/buyself/mp/item.do",
                    props, jsonParams, APIBuyselfWineData::class.java,
                    theCallback
                ) { call, error ->
                    Logger.logDebug("buyself wine API() ::: onErrorOrCancel()")
                    activity.hideLoading()
                    val intent = Intent(activity.getActivityContext(), WineLabelFailActivity::class.java)
                    activity.startActivity(intent)
                    activity.finish()
                }
            }

            /**
             * Handles the item lookup, turning its price and event message into a detail page URL.
             */
            class BuyselfWineCallback(
                private val activity: WineLabelActivity, private val scanCd: String, private val custId: String,
            ) : ApiCallback<APIBuyselfWineData?> {

                override fun onComplete(data: APIBuyselfWineData?, call: Call?, response: Response) {

                    Logger.logDebug("buyself wine API() ::: onComplete() $data")
                    Logger.logDebug("buyself wine API() ::: response.code() " + response.code)

                    activity.hideLoading()

                    if (data == null) {
                        // Returns without finishing, leaving the user on the camera screen.
                        return
                    }

                    // Both "0000" and "2001" count as success and open the price page, and any
                    // other code opens the fail screen.
                    if (data.RES_CD != "0000" && data.RES_CD != "2001") {
                        val intent = Intent(activity.getActivityContext(), WineLabelFailActivity::class.java)
                        activity.startActivity(intent)

                    } else {
                        var url = ""
                        try {
                            // SALE_PRICE goes through toString before encoding, and each parameter
                            // is encoded separately before joining with "&".
                            url =
                                "https://www.winegraph.co.kr/cu?" +
                                        "scan_cd=" + URLEncoder.encode(scanCd, "UTF-8") +
                                        "&" +
                                        "sale_price=" + URLEncoder.encode(
                                    data.SALE_PRICE.toString(),
                                    "UTF-8"
                                ) +
                                        "&" +
                                        "event_msg=" + URLEncoder.encode(data.EVENT_MSG, "UTF-8") +
                                        "&" +
                                        "cust_id=" + URLEncoder.encode(custId, "UTF-8")

                            Logger.logDebug("buyself wine API() url:  $url")

                            val webViewIntent =
                                Intent(activity.getActivityContext(), CuSubWebActivity::class.java)
                            webViewIntent.putExtra("url", url)
                            webViewIntent.putExtra("title", "와인상세")
                            activity.startActivity(webViewIntent)
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                    }

                    // Runs after either branch, so this screen closes once a result or fail page
                    // is started, even if encoding threw.
                    activity.finish()
                }
            }
        }
    }

    private fun getActivityContext(): Context {
        return context
    }

    /**
     * Shows the capture controls and hides the permission UI straight away. The provider then
     * arrives through a future whose listener runs on the main thread, where the preview is wired
     * to viewFinder and a fresh capture use case is bound.
     */
    private fun startCamera() {
        binding.infoCaptureButtonLayout.visibility = View.VISIBLE
        binding.appSettingButtonLayout.visibility = View.GONE
        binding.noPermissionLayout.visibility = View.GONE

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()

            preview = Preview.Builder().build().also {
                it.setSurfaceProvider(binding.viewFinder.surfaceProvider)
            }

            // The display rotation is read once at bind time, and captures keep that rotation
            // until startCamera runs again.
            val rotation = windowManager.defaultDisplay.rotation
            imageCapture =
                ImageCapture.Builder().setTargetRotation(rotation)
                    .build()

            // unbindAll clears any earlier binding so repeated calls do not stack use cases; a
            // failed bind is only logged, leaving camera unset.
            try {
                // Unbind use cases before rebinding
                cameraProvider?.unbindAll()

                // Bind use cases to camera
                camera =
                    cameraProvider?.bindToLifecycle(this, cameraSelector, preview, imageCapture)

            } catch (exc: Throwable) {
                Log.e("WineLabelActivity", "Use case binding failed", exc)
            }

        }, ContextCompat.getMainExecutor(this))
    }

    private fun stopCamera() {
        // Swaps the visible UI to the settings button and the no-permission message.
        binding.infoCaptureButtonLayout.visibility = View.GONE
        binding.appSettingButtonLayout.visibility = View.VISIBLE
        binding.noPermissionLayout.visibility = View.VISIBLE

        // Unbind use cases before rebinding
        cameraProvider?.unbindAll()
        cameraProvider?.bindToLifecycle(this, cameraSelector, preview)

        cameraProvider = null
        camera = null
        preview = null
    }

    /**
     * Saves one capture to a file and freezes the current frame on screen until ImageSaveCallback
     * clears it.
     */
    private fun takePhoto() {
        // Get a stable reference of the modifiable image capture use case
        val imageCapture = imageCapture ?: return

        val photoDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // The fixed name means each capture overwrites the previous PHOTO.jpg in the app's
        // external pictures directory.
        val picture = File(photoDir, "PHOTO.jpg")

        // Create output options object which contains the file

        val outputOptions = ImageCapture.OutputFileOptions.Builder(picture).build()

        // Shows the frozen frame before takePicture is called, so it is on screen while the
        // capture is written.
        showPreview(true)

        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this),
            ImageSaveCallback(picture, this)
        )
    }

    /**
     * Starts the camera directly when permission is already held; otherwise it asks through
     * PermissionRequest. On denial it shows the no-permission layout and a toast.
     */
    private fun requestCameraPermission() {
        if (PermissionChecker.hasPermissions(this, *REQUIRED_PERMISSIONS)) {
            startCamera()
        } else {
            val callback = object : PermissionCallback {
                override fun onPermissionGranted() {
                    startCamera()
                }

                override fun onPermissionDenied(deniedPermissions: List<String>) {
                    stopCamera()
                    AppUtils.showToast(
                        getActivityContext(), getString(R.string.toast_permission_not_camera)
                    )
                }
            }

            val rationaleMsg = getString(R.string.toast_permission_not_camera)
            PermissionRequest.with(this)
                .setCallback(callback)
                .setDeniedMessage(rationaleMsg)
                .setPermissions(*REQUIRED_PERMISSIONS)
                .start()
        }
    }

    private fun setClickListeners() {
        binding.closeButton.setOnClickListener {
            finish()
        }

        binding.captureButton.setOnClickListener {
            val custId = PrefStore.getInstance().getCustId()
            // Without a customer id the tap is ignored silently, with no sound and no capture.
            if (TextUtils.isEmpty(custId)) {
                return@setOnClickListener
            }

            AppUtils.playShutterSound()
            // Waits 250 ms after the shutter sound before capturing, posted on the main looper.
            Handler(Looper.getMainLooper()).postDelayed({ takePhoto() }, 250)
        }

        binding.settingButton.setOnClickListener {
            AppUtils.openAppSettings(this)
        }
    }

    /**
     * When showing, it copies the viewfinder's current bitmap into previewCapture, and a null
     * bitmap just leaves the image empty.
     */
    private fun showPreview(isShow: Boolean) {
        if (isShow) {
            binding.previewCapture.visibility = View.VISIBLE
            val viewFinderCapture: Bitmap? = binding.viewFinder.bitmap
            binding.previewCapture.setImageBitmap(viewFinderCapture)
        } else {
            binding.previewCapture.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        Logger.logDebug("onBackPressed() :::")

        // Reports RESULT_CANCELED to any caller that started this screen for a result.
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WineLabelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set before the listeners and permission request that may call getActivityContext.
        context = this

        setClickListeners()
        requestCameraPermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the frozen frame bitmap from the ImageView when the screen is destroyed.
        binding.previewCapture.setImageBitmap(null)
    }

    override fun onResume() {
        super.onResume()
    }
}
