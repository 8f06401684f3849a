/*
 * Callback that SchemeActivity passes to FingerPushManager.checkPush. Both outcomes only log the
 * message at error level, and the code and data are ignored.
 */
package com.ixvatix.membership.view.activity

import com.fingerpush.android.NetworkUtility
import org.json.JSONObject
import app.util.Logger

class PushResultListener : NetworkUtility.ObjectListener {
    override fun onComplete(code: String?, message: String?, data: JSONObject?) {
        Logger.logError("FingerPushManager checkPush onComplete : $message")
    }

    override fun onError(code: String?, message: String?) {
        Logger.logError("FingerPushManager checkPush onError : $message")
    }
}
