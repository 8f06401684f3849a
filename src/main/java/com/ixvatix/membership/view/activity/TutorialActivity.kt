/*
 * Tutorial screen with the same structure as PermissionCheckActivity, but it loads guide_aos.html
 * and exposes a CuTutorialJs bridge. Both bridge calls simply finish the activity without setting
 * a result. The tutorial is marked as shown in PrefStore as soon as the page loads, not when it is
 * closed. Start and end events are logged, and the back key is blocked.
 */
package com.ixvatix.membership.view.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.webkit.JavascriptInterface
import app.payment.webview.WebViewActivity
import app.databinding.ActivityWebSubBinding
import kr.co.lorsanix.mpas.MAXY
import app.timer.ElapsedTimer
import app.util.PrefStore

class TutorialActivity : WebViewActivity() {

    private lateinit var binding: ActivityWebSubBinding

    private val stopwatch = ElapsedTimer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityWebSubBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        MAXY.getInstance().logEvent(1048592L, "tutorial_PS", "튜토리얼 시작", 0L)
        setupWebView()
    }

    override fun onDestroy() {
        logTutorialEnd()
        super.onDestroy()
    }

    /**
     * Back skips super and returns false, so the default back handling is not started from here.
     * Other keys go to super.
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
        // Required so the page can call the CuTutorialJs bridge.
        binding.webView.settings.javaScriptEnabled = true

        // JS → Native 브릿지
        binding.webView.addJavascriptInterface(TutorialJsBridge(), "CuTutorialJs")

        // HTML 로드
        binding.webView.loadUrl("file:///android_asset/native_html/html/app/guide_aos.html")

        // 저장값 갱신
        PrefStore.getInstance().setShowTutorial(true)
    }

    /**
     * JS 브릿지
     * - JS에서 CuTutorialJs.btnClose() 호출 시 Activity 종료
     * - JS에서 CuTutorialJs.okConfirm() 호출 시 Activity 종료
     */
    inner class TutorialJsBridge {
        /**
         * Called from the page on a WebView background thread. runOnUiThread moves the finish onto
         * the main thread.
         */
        @JavascriptInterface
        fun btnClose() {
            runOnUiThread {
                closeFromJs(this@TutorialActivity)
            }
        }

        @JavascriptInterface
        fun okConfirm() {
            runOnUiThread {
                confirmFromJs(this@TutorialActivity)
            }
        }

        /**
         * closeFromJs and confirmFromJs do the same thing. Neither sets a result, so a caller
         * waiting for one receives the default cancelled result.
         */
        private fun closeFromJs(activity: TutorialActivity) {
            activity.finish()
        }

        private fun confirmFromJs(activity: TutorialActivity) {
            activity.finish()
        }
    }

    /**
     * Logs the end event with the stopwatch reading, and runs from onDestroy before super.
     */
    private fun logTutorialEnd() {
        MAXY.getInstance().logEvent(1048593L, "tutorial_PF", "튜토리얼 종료", stopwatch.elapsedMillis())
    }
}
