/*
 * Shows a bundled local HTML failure page in a WebView with JavaScript enabled, and lets that page
 * close the screen through a bridge object exposed as CuWineFailJs. onCreate drops the title bar
 * before inflating the layout, then loads the page. Back key presses return false without reaching
 * the superclass handling, so the page's bridge methods are the way out of this screen.
 */
package com.ixvatix.membership.view.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.webkit.JavascriptInterface
import app.payment.webview.WebViewActivity
import app.databinding.ActivityWebSubBinding

class WineBarcodeFailActivity : WebViewActivity() {

    private lateinit var binding: ActivityWebSubBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = ActivityWebSubBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupWebView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setupWebView() {
        binding.webView.settings.loadsImagesAutomatically = true
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.addJavascriptInterface(JsBridge(), "CuWineFailJs")
        binding.webView.loadUrl("file:///android_asset/native_html/html/wine/result_failed_02.html")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The WebView calls these methods off the UI thread, so each one posts finish to the UI
     * thread. Both methods end the screen in the same way.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun btnClose() {
            runOnUiThread {
                finish()
            }
        }

        @JavascriptInterface
        fun searchWine() {
            runOnUiThread {
                finish()
            }
        }
    }
}
