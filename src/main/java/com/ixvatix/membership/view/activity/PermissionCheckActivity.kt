/*
 * Permission information screen that shows the local auth.html page in a WebView and exposes a
 * bridge named CuPermissionJs. Both bridge calls end the activity with RESULT_OK. The "shown"
 * preference is written when the page is loaded, before the user acts. Start and end events are
 * logged around the activity's lifetime, and the back key is blocked.
 */
package com.ixvatix.membership.view.activity

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.webkit.JavascriptInterface
import app.payment.webview.WebViewActivity
import app.databinding.ActivityWebSubBinding
import kr.co.lorsanix.mpas.MAXY
import app.timer.ElapsedTimer
import app.util.Logger
import app.util.PrefStore

class PermissionCheckActivity : WebViewActivity() {

    private lateinit var binding: ActivityWebSubBinding

    private val stopwatch = ElapsedTimer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityWebSubBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        MAXY.getInstance().logEvent(1048592L, "access_PS", "권한 시작", 0L)
        setupWebView()
    }

    override fun onDestroy() {
        logPermissionEnd()
        super.onDestroy()
    }

    /**
     * For back, super is skipped and false is returned, so Activity's default back tracking does
     * not start here. Every other key goes to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 기본 동작: 차단
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private fun setupWebView() {
        binding.webView.settings.loadsImagesAutomatically = true
        // JavaScript must be enabled for the page to call the bridge methods.
        binding.webView.settings.javaScriptEnabled = true

        // Bridge methods are invoked on a WebView background thread, which is why each one hops to
        // the UI thread before finishing.
        binding.webView.addJavascriptInterface(PermissionJsBridge(), "CuPermissionJs")

        // HTML 로드
        binding.webView.loadUrl("file:///android_asset/native_html/html/app/auth.html")

        // 저장값 갱신
        PrefStore.getInstance().setShowPermissionInfo(true)
    }

    /**
     * Gives the same outcome as finishWithOk: RESULT_OK followed by finish. The two names only
     * distinguish which JS button was pressed.
     */
    private fun permissionCheck() {
        Logger.logDebug("permissionCheck()")

        this.setResult(Activity.RESULT_OK)
        this.finish()
    }

    private fun finishWithOk() {
        this.setResult(Activity.RESULT_OK)
        this.finish()
    }

    private fun logPermissionEnd() {
        MAXY.getInstance().logEvent(1048593L, "access_PF", "권한 종료", stopwatch.elapsedMillis())
    }

    /**
     * JS 브릿지
     * - JS에서 CuPermissionJs.btnClose() 호출 시 결과 OK로 Activity 종료
     * - JS에서 CuPermissionJs.okConfirm() 호출 시 결과 OK로 Activity 종료
     */
    inner class PermissionJsBridge {
        @JavascriptInterface
        fun btnClose() {
            runOnUiThread {
                finishWithOk()
            }
        }

        @JavascriptInterface
        fun okConfirm() {
            runOnUiThread {
                permissionCheck()
            }
        }
    }
}
