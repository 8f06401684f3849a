// Stand-in for the FingerPush SDK's NetworkUtility: the answer type of its push server calls.
package com.fingerpush.android

import org.json.JSONObject

class NetworkUtility {
    /** 푸시 서버 요청 결과: code "200"이면 성공 */
    interface ObjectListener {
        fun onComplete(code: String?, message: String?, data: JSONObject?)
        fun onError(code: String?, message: String?)
    }
}
