/*
 * Shows a local HTML page in a WebView after a successful door unlock and fills it with the user
 * and store names received as extras from the QR screen. The names are read and checked before the
 * page loads. They are pushed into the page by a JavaScript call once loading finishes. The page
 * closes the screen through a bridge object, and start and end events are logged around the
 * screen's life.
 */
package com.ixvatix.membership.view.activity

import app.timer.ElapsedTimer
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixvatix.membership.R
import app.payment.webview.WebViewActivity
import kr.co.lorsanix.mpas.MAXY
import app.databinding.ActivityWebSubBinding
import org.json.JSONObject
import app.util.AppUtils
import app.util.Logger
import java.util.Locale

class DoorSuccessActivity : WebViewActivity() {

    private lateinit var binding: ActivityWebSubBinding

    var storeName = ""
        private set
    var userName: String? = ""
        private set

    private val timer = ElapsedTimer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityWebSubBinding.inflate(layoutInflater)
        setContentView(binding.root)

        MAXY.getInstance().logEvent(1048592L, "BUYself_T_PS", "바이셀프 성공 시작", 0L)

        setupWebView()
    }

    override fun onDestroy() {
        sendEndLog()
        super.onDestroy()
    }

    /**
     * Back presses return false without calling super.onKeyDown, so the base class's back handling
     * does not run; the page's buttons close the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private fun setupWebView() {
        intent?.extras?.let {
            val storeNameStr: String? = it.getString("store_name")
            userName = it.getString("user_name")
            Logger.logDebug("storeName : $storeNameStr")
            Logger.logDebug("mUserName : $userName")

            // Both names are required: if either is null or empty, the screen shows a toast and
            // closes before loading the page. If there are no extras at all, this block is skipped
            // and the page loads with storeName left empty.
            if (TextUtils.isEmpty(storeNameStr) || TextUtils.isEmpty(userName)) {
                AppUtils.showToast(this, getString(R.string.common_invalid_request))
                finish()
                return
            }

            // prefix "CU" when the store name does not already contain it
            val containsCu = storeNameStr?.uppercase(Locale.getDefault())?.let { upperName ->
                upperName.contains(
                    "CU"
                        .uppercase(Locale.getDefault())
                )
            }
            // For example, "Gangnam" becomes "CUGangnam", while "cu gangnam" stays as it is
            // because the upper-case check finds "CU".
            this.storeName = if (containsCu == false) "CU$storeNameStr" else storeNameStr.orEmpty()
        }

        binding.webView.settings.loadsImagesAutomatically = true
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.addJavascriptInterface(DoorSuccessJsInterface(), "CuDoorSuccessJs")
        binding.webView.loadUrl("file:///android_asset/native_html/html/unman_store/store_chk.html")
        binding.webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                // JSONObject.quote turns each name into a quoted, escaped string literal, so
                // quotes or backslashes in a name do not break the script call.
                binding.webView.loadUrl("javascript:setUserStore(" + JSONObject.quote(userName) + ", " + JSONObject.quote(storeName) + ")")
            }
        }
    }

    private fun sendEndLog() {
        MAXY.getInstance().logEvent(1048593L, "BUYself_T_PF", "바이셀프 성공 종료", timer.elapsedMillis())
    }

    /**
     * JavascriptInterface methods are called off the main thread, so both post the finish through
     * runOnUiThread.
     */
    inner class DoorSuccessJsInterface {

        private fun finishActivity(activity: DoorSuccessActivity) {
            activity.finish()
        }

        private fun finishActivityOnConfirm(activity: DoorSuccessActivity) {
            activity.finish()
        }

        @JavascriptInterface
        fun btnClose() {
            runOnUiThread {
                finishActivity(this@DoorSuccessActivity)
            }
        }

        @JavascriptInterface
        fun okConfirm() {
            runOnUiThread {
                finishActivityOnConfirm(this@DoorSuccessActivity)
            }
        }
    }
}
