/*
 * Opens a web view that shows either a URL or raw data taken from the launching intent, under an
 * optional title bar. onCreate and onNewIntent both go through parseIntent, which reads the "url",
 * "data" and "title" extras and then calls updateViews. A non-empty url is loaded in preference to
 * data.
 */
package com.ixvatix.membership.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.databinding.ActivityWebSubBinding
import app.payment.webview.WebViewActivity
import app.util.Logger

class CuSubWebActivity : WebViewActivity() {

    private lateinit var binding: ActivityWebSubBinding
    /**
     * These keep their earlier values when a later intent carries no extras.
     */
    private var mData: String = ""
    private var mTitle: String = ""
    private var mUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebSubBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The web view is registered before parseIntent so that loadUrl and loadData have a
        // target.
        setWebView(binding.webView)

        parseIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A reused instance re-reads the new intent and reloads its content.
        parseIntent(intent)
    }

    private fun parseIntent(intent: Intent?) {
        Logger.logDebug("getIntentParamData()")

        try {
            val param = intent?.extras

            if (param != null) {
                // A missing key yields an empty string, which updateViews treats as absent.
                mUrl = param.getString("url", "")
                mData = param.getString("data", "")
                mTitle = param.getString("title", "")

            }

            Logger.logDebug("getIntentParamData() mUrl : $mUrl")
            Logger.logDebug("getIntentParamData() data : $mData")
            Logger.logDebug("getIntentParamData() title : $mTitle")

            updateViews()

        } catch (e: Exception) {
            // Any failure is only printed, and the screen keeps what it already showed.
            e.printStackTrace()
        }

    }

    private fun updateViews() {
        // 타이틀 설정
        if (TextUtils.isEmpty(mTitle)) {
            // With no title, the whole header, including the close button, is hidden.
            binding.titleClose.gnbHeader.visibility = View.GONE
        } else {
            binding.titleClose.gnbHeader.visibility = View.VISIBLE
            binding.titleClose.txtTitle.text = mTitle
        }

        // 닫기 버튼 이벤트
        binding.titleClose.btnClose.setOnClickListener { view ->
            onBackClick(view)
        }

        // 전달된 url 이 존재하면, url 로딩
        if (!TextUtils.isEmpty(mUrl)) {
            loadUrl(mUrl)
        } else if (!TextUtils.isEmpty(mData)) {
            // 전달된 url 전달받이 없으면 data 처리
            loadData(mData)
        }

    }

    private fun onBackClick(view: View) {
        // Closing just finishes the activity, with no result set.
        finish()
    }

}
