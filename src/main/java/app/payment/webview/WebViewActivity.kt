/*
 * Base for web screens. setWebView configures a BaseWebView, installs the page and chrome clients
 * and registers three JavaScript bridges; the other methods then let the app drive the page. Page
 * events update shared state: each navigation start clears the error flag and records the URL, and
 * a main-frame load error sets the flag, which isErrored exposes. Calls into page JavaScript go
 * through callJavascript, which moves to the UI thread so bridge threads can use it. As
 * JsBridgeHandler, it also turns submit requests into POST navigations.
 */
package app.payment.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.view.WindowManager
import app.bridge.JsAjaxBridge
import app.bridge.JsBridgeHandler
import app.bridge.MaxyLogBridge
import app.util.AppUtils
import app.util.Logger
import app.util.PrefStore
import com.ixvatix.membership.common.BaseWebView
import com.ixvatix.membership.common.CuJsBridge
import org.json.JSONObject

/**
 * 웹뷰 화면의 기본 Activity: 웹뷰 설정, JS 브릿지 연결, 앱 >> 웹 호출
 */
open class WebViewActivity : LoadingDialogActivity(), JsBridgeHandler {

    private var webView: BaseWebView? = null
    private var currentUrl: String = ""
    private var hasRedirected = false
    private var isLoading = false
    private var errored = false

    /**
     * 웹뷰 설정과 브릿지 연결 (onCreate 에서 호출: 브릿지가 결과 런처를 등록함)
     */
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun setWebView(webView: BaseWebView) {
        this.webView = webView
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            userAgentString = AppUtils.getUserAgent()
        }
        webView.webViewClient = AppWebViewClient()
        webView.webChromeClient = AppWebChromeClient(this)

        // Interfaces added here are visible only to pages loaded afterwards, so setWebView must
        // run before the first loadUrl.
        webView.addJavascriptInterface(CuJsBridge(this), CuJsBridge.BRIDGE_NAME)
        val maxyLogBridge = MaxyLogBridge(webView)
        webView.addJavascriptInterface(maxyLogBridge, maxyLogBridge.getLogName())
        webView.addJavascriptInterface(JsAjaxBridge(this), "JsAjaxBridge")
    }

    private inner class AppWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Reset at every navigation start, so a failure on an earlier page does not mark the
            // new one.
            errored = false
            currentUrl = url
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Only main-frame failures count; a failing image or script sub-request leaves the
            // page unmarked.
            if (request.isForMainFrame) errored = true
        }

        override fun onPageFinished(view: WebView, url: String) {
            Logger.logDebug("onPageFinished : $url")
        }
    }

    fun getWebView(): WebView? = webView

    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    fun loadData(data: String) {
        webView?.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
    }

    /** 웹에 스크립트 실행 */
    fun callJs(script: String) {
        webView?.evaluateJavascript(script, null)
    }

    /** 웹의 콜백 함수 호출: fn('data') */
    fun callJavascript(fn: String?, data: String) {
        if (fn.isNullOrEmpty()) return
        // JSONObject.quote escapes and double-quotes data, so quotes or newlines cannot break the
        // script; for example, fn "cb" with data a"b builds cb("a\"b").
        runOnUiThread { callJs(fn + "(" + JSONObject.quote(data) + ")") }
    }

    fun setCurrentUrl(url: String) {
        currentUrl = url
    }

    fun getCurrentUrl(): String = currentUrl

    fun setHasRedirected(redirected: Boolean) {
        hasRedirected = redirected
    }

    fun setIsLoading(loading: Boolean) {
        isLoading = loading
    }

    fun isErrored(): Boolean = errored

    /** 웹 뒤로가기, 처음 페이지면 화면 종료 */
    fun onBackKeyPressed() {
        val view = webView
        if (view != null && view.canGoBack()) {
            view.goBack()
        } else {
            finish()
        }
    }

    /** 앱 알림 설정 화면 */
    fun goAppNotiSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        activity.startActivity(intent)
    }

    /** 외부 브라우저 열기 */
    fun openExternal(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** 화면 밝기 (0~100) */
    fun setBrightness(level: Int) {
        // Maps 0–100 onto the window's 0.0–1.0 brightness scale; for example, 40 becomes 0.4.
        applyBrightness(level / 100f)
    }

    /** 화면 밝기 최대 */
    fun restoreBrightness() {
        applyBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL)
    }

    /** 화면 밝기 시스템 설정값 */
    fun resetBrightness() {
        applyBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
    }

    private fun applyBrightness(brightness: Float) {
        val params = window.attributes
        params.screenBrightness = brightness
        // The attributes are written back because changing the returned object alone does not
        // update the window.
        window.attributes = params
    }

    /** 앱 최초 실행 여부를 웹 콜백으로 전달 */
    fun onFirstAppExecute() {
        val prefStore = PrefStore.getInstance()
        // first is true only while the stored flag is unset; storing it right after makes every
        // later call report "N".
        val first = !prefStore.readBoolean(FIRST_APP_EXECUTE)
        prefStore.putValue(FIRST_APP_EXECUTE, true)
        callJavascript(CuJsBridge.callFun, JSONObject().put("first_app_execute", if (first) "Y" else "N").toString())
    }

    override fun onAjax(request: JsAjaxBridge.AjaxRequest) {
        Logger.logDebug("onAjax key : ${request.key}, value : ${request.value}")
    }

    /** 폼 전송: actionUrl 로 POST */
    override fun onSubmit(request: JsAjaxBridge.SubmitRequest) {
        runOnUiThread {
            // Posts formName=encodedValue as the body to actionUrl; the value is sent as given, so
            // it must already be URL-encoded.
            webView?.postUrl(request.actionUrl, (request.formName + "=" + request.encodedValue).toByteArray())
        }
    }

    companion object {
        private const val FIRST_APP_EXECUTE = "first_app_execute"
    }
}
