/*
 * Turns the Naver OAuth outcome into one JSON message for the web page. Success sends the SDK's
 * current access token, or an empty string if there is none, and failure or error sends an empty
 * token; every message carries type naver and the state given at construction.
 */
package com.ixvatix.membership.common

import app.util.Logger
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.OAuthLoginCallback
import org.json.JSONObject

/**
 * 네이버 간편 로그인 결과를 snsSimpleLogin 을 호출한 웹 콜백으로 전달한다
 * 실패/에러인 경우 access_token 은 빈 값
 */
class NaverLoginCallback(private val state: String, private val bridge: CuJsBridge) : OAuthLoginCallback {
    override fun onSuccess() {
        Logger.logDebug("NaverLoginCallback onSuccess")
        sendResult(NaverIdLoginSDK.getAccessToken() ?: "")
    }

    override fun onFailure(httpStatus: Int, message: String) {
        Logger.logError("NaverLoginCallback onFailure httpStatus : $httpStatus, message : $message")
        sendResult("")
    }

    override fun onError(errorCode: Int, message: String) {
        // Errors take the failure path, so errorCode is logged under the httpStatus label.
        onFailure(errorCode, message)
    }

    private fun sendResult(accessToken: String) {
        val json = JSONObject()
        json.put("type", "naver")
        json.put("state", state)
        json.put("access_token", accessToken)
        // If the bridge has no activity, the safe call skips sending and the page gets nothing.
        bridge.activity?.callJavascript(bridge.getCallFun(), json.toString())
    }
}
