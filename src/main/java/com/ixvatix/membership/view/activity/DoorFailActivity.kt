/*
 * Shows a local HTML page in a WebView after a failed door unlock, and lets the page either close
 * this screen or return to QR scanning through a JavaScript bridge. Start and end events are
 * logged in onCreate and onDestroy. The end event carries the time read from the timer field.
 */
package com.ixvatix.membership.view.activity

import app.timer.ElapsedTimer
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.webkit.JavascriptInterface
import app.payment.webview.WebViewActivity
import kr.co.lorsanix.mpas.MAXY
import app.databinding.ActivityWebSubBinding

class DoorFailActivity : WebViewActivity() {

    private lateinit var binding: ActivityWebSubBinding

    private val time = ElapsedTimer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityWebSubBinding.inflate(layoutInflater)
        setContentView(binding.root)

        MAXY.getInstance().logEvent(1048592L, "BUYself_F_PS", "바이셀프 실패 시작", 0L)

        setupWebView()
    }

    override fun onDestroy() {
        sendEndLog()
        super.onDestroy()
    }

    /**
     * Back presses return false without reaching super.onKeyDown, so the base class's back
     * handling is skipped; the page's buttons are the way out of this screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private fun setupWebView() {
        binding.webView.settings.loadsImagesAutomatically = true
        binding.webView.settings.javaScriptEnabled = true
        // The page calls btnClose and okConfirm on the object registered under this name.
        binding.webView.addJavascriptInterface(DoorFailJsInterface(), "CuDoorFailJs")
        binding.webView.loadUrl("file:///android_asset/native_html/html/unman_store/store_fail.html")
    }

    private fun sendEndLog() {
        MAXY.getInstance().logEvent(1048593L, "BUYself_F_PF", "바이셀프 실패 종료", time.elapsedMillis())
    }

    /**
     * Methods marked JavascriptInterface run on a WebView thread, not the main thread, so each one
     * posts its work with runOnUiThread before touching the activity.
     */
    inner class DoorFailJsInterface {

        private fun finishActivity(activity: DoorFailActivity) {
            activity.finish()
        }

        private fun restartQrActivity(activity: DoorFailActivity) {
            // The user's name is passed on, so a later unlock can show it on the success screen.
            activity.startActivity(Intent(activity, DoorQrActivity::class.java).putExtra("name", activity.intent.getStringExtra("name")))
            activity.finish()
        }

        @JavascriptInterface
        fun btnClose() {
            runOnUiThread {
                finishActivity(this@DoorFailActivity)
            }
        }

        @JavascriptInterface
        fun okConfirm() {
            runOnUiThread {
                restartQrActivity(this@DoorFailActivity)
            }
        }
    }
}
