// Stand-in for the FingerPush SDK's FingerPushManager, with the push server's state for this device kept in the stand-in.
package com.fingerpush.android

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.UUID

class FingerPushManager private constructor(private val context: Context) {

    /** 푸시 서버가 이 기기에 대해 가진 상태 */
    object Server {
        var deviceToken: String? = null
        var identity: String? = null
        val tags = mutableSetOf<String>()
        var pushAlive = true
        var advertisePushEnable = false
        /** 열린 메시지: msgId, pushMode, labelCode */
        val openedMessages = mutableListOf<Triple<String, String, String?>>()

        fun reset() {
            deviceToken = null; identity = null; tags.clear()
            pushAlive = true; advertisePushEnable = false; openedMessages.clear()
        }
    }

    private val main = Handler(Looper.getMainLooper())

    /** 서버 응답은 네트워크 응답처럼 메인 스레드에서 나중에 전달 */
    private fun answer(listener: NetworkUtility.ObjectListener?, data: JSONObject? = null, error: String? = null) {
        main.post {
            if (error == null) listener?.onComplete("200", "success", data) else listener?.onError("400", error)
        }
    }

    private fun registered(listener: NetworkUtility.ObjectListener?): Boolean {
        if (Server.deviceToken == null) answer(listener, error = "device not registered")
        return Server.deviceToken != null
    }

    fun setDevice(listener: NetworkUtility.ObjectListener?) {
        val prefs = context.getSharedPreferences("fingerpush", Context.MODE_PRIVATE)
        val token = prefs.getString("device", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device", it).apply()
        }
        Server.deviceToken = token
        answer(listener, JSONObject().put("device", token))
    }

    fun setIdentity(identity: String?, listener: NetworkUtility.ObjectListener?) {
        if (!registered(listener)) return
        if (identity.isNullOrEmpty()) return answer(listener, error = "empty identity")
        Server.identity = identity
        answer(listener, JSONObject().put("identity", identity))
    }

    fun removeIdentity(listener: NetworkUtility.ObjectListener?) {
        if (!registered(listener)) return
        Server.identity = null
        answer(listener)
    }

    fun removeAllTag(listener: NetworkUtility.ObjectListener?) {
        if (!registered(listener)) return
        Server.tags.clear()
        answer(listener)
    }

    fun setPushAlive(enable: Boolean, listener: NetworkUtility.ObjectListener?) {
        if (!registered(listener)) return
        Server.pushAlive = enable
        answer(listener, JSONObject().put("enable", enable))
    }

    fun setAdvertisePushEnable(enable: Boolean, listener: NetworkUtility.ObjectListener?) {
        if (!registered(listener)) return
        Server.advertisePushEnable = enable
        answer(listener, JSONObject().put("enable", enable))
    }

    /** 푸시 메시지 열람 보고 */
    fun checkPush(msgId: String?, pushMode: String?, labelCode: String?, listener: NetworkUtility.ObjectListener?) {
        if (!registered(listener)) return
        if (msgId.isNullOrEmpty() || pushMode.isNullOrEmpty()) return answer(listener, error = "no message")
        Server.openedMessages.add(Triple(msgId, pushMode, labelCode))
        answer(listener, JSONObject().put("msgId", msgId))
    }

    companion object {
        /** 메시지 Bundle의 키 */
        const val KEY_MESSAGE_ID = "data.msgId"
        const val KEY_PUSH_MODE = "data.pushMode"
        const val KEY_LABEL = "data.labelCode"
        const val KEY_TITLE = "data.title"
        const val KEY_MESSAGE = "data.message"

        private var instance: FingerPushManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): FingerPushManager {
            val app = requireNotNull(context).applicationContext
            return instance?.takeIf { it.context === app } ?: FingerPushManager(app).also { instance = it }
        }

        @JvmStatic
        fun getMessageId(bundle: Bundle): String? = bundle.getString(KEY_MESSAGE_ID)

        @JvmStatic
        fun getPushMode(bundle: Bundle): String? = bundle.getString(KEY_PUSH_MODE)

        @JvmStatic
        fun getMessageLabel(bundle: Bundle): String? = bundle.getString(KEY_LABEL)
    }
}
