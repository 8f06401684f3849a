/*
 * Shows a bundled failure page in a WebView and exposes two page actions through the
 * "CuWineFailJs" bridge: closing the screen, or moving to WineBarcodeActivity and closing this
 * one. The back key is not passed to the base handling, so the page's actions are the way out.
 */
package com.ixvatix.membership.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.webkit.JavascriptInterface
import app.payment.webview.WebViewActivity
import app.databinding.ActivityWebSubBinding

class WineLabelFailActivity : WebViewActivity() {

    private lateinit var binding: ActivityWebSubBinding

    private lateinit var context: Context

    private fun setupWebView() {
        context = this

        binding.webView.settings.loadsImagesAutomatically = true
        binding.webView.settings.javaScriptEnabled = true
        // The name "CuWineFailJs" is the object the page's script calls, so renaming either side
        // breaks the buttons.
        binding.webView.addJavascriptInterface(JsBridge(), "CuWineFailJs")

        binding.webView.loadUrl("file:///android_asset/native_html/html/wine/result_failed_01.html")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityWebSubBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupWebView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns false for the back key without calling super, so the base back handling is
            // not started here.
            return false
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * WebView calls these methods on its own background thread, hence runOnUiThread before
     * touching the activity.
     */
    inner class JsBridge {
//    btnClose: 화면 닫기.
//    searchWine: "바코드 촬영으로 이동" 클릭 .

        @JavascriptInterface
        fun btnClose() {
            runOnUiThread {
                finish()
            }
        }

        @JavascriptInterface
        fun searchWine() {
            runOnUiThread {
                // context is set in setupWebView, which onCreate runs before the page can call
                // this.
                val intent = Intent(context, WineBarcodeActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }
}
