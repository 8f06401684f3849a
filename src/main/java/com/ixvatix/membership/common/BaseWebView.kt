package com.ixvatix.membership.common

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 앱 화면의 웹뷰 (설정과 브릿지는 WebViewActivity.setWebView 에서 연결)
 */
class BaseWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs)
