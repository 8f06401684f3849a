/*
 * Logs the outcome of FingerPush requests. The base listener takes a request label and writes
 * completions as debug lines and errors as error lines; each subclass only fixes the label.
 */
package com.ixvatix.membership.common

import app.util.Logger
import com.fingerpush.android.NetworkUtility
import org.json.JSONObject

/**
 * CuJsBridge 의 FingerPush 요청 결과 리스너 - 웹에 돌려줄 값이 없으므로 결과만 로그로 남긴다
 */
abstract class FingerPushResultListener(private val request: String) : NetworkUtility.ObjectListener {
    /**
     * Only the code and message are logged; the data object is not.
     */
    override fun onComplete(code: String?, message: String?, data: JSONObject?) {
        Logger.logDebug("FingerPushManager $request onComplete code : $code || message : $message")
    }

    override fun onError(code: String?, message: String?) {
        Logger.logError("FingerPushManager $request onError code : $code || message : $message")
    }
}

class SetIdentityListener : FingerPushResultListener("setIdentity")

class SetPushEnableListener : FingerPushResultListener("setPushAlive")

class RemoveIdentityListener : FingerPushResultListener("removeIdentity")

class RemoveAllTagListener : FingerPushResultListener("removeAllTag")

class SetAdvertisePushListener : FingerPushResultListener("setAdvertisePushEnable")
