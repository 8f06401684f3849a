package com.ixvatix.membership.view.activity

import com.fingerpush.android.NetworkUtility
import org.json.JSONObject
import app.util.Logger

/**
 * This only logs the checkPush outcome; SchemeActivity has already moved on and does not wait for
 * it.
 */
class PushResultListener : NetworkUtility.ObjectListener {
    override fun onComplete(arg0: String?, msg: String?, res: JSONObject?) {
        Logger.logError("FingerPushManager checkPush onComplete : $msg")
    }

    override fun onError(arg0: String?, msg: String?) {
        Logger.logError("FingerPushManager checkPush onError : $msg")
    }
}
