/*
 * Invisible trampoline for incoming links and push taps. It picks CuMainWebActivity if a running
 * task has it as its base activity, and IntroActivity otherwise. It then copies the launching
 * intent's data and extras, reports the push through FingerPushManager when msgId and pushMode are
 * both present, starts the target and finishes. No layout is ever set.
 */
package com.ixvatix.membership.view.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.payment.webview.LoadingDialogActivity
import com.fingerpush.android.FingerPushManager
import app.util.Logger

class SchemeActivity : LoadingDialogActivity() {

    /**
     * Calls super and then finish as well.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent: Intent = if (isMainWebRunning()) {
            Intent(applicationContext, CuMainWebActivity::class.java)
        } else {
            Intent(applicationContext, IntroActivity::class.java)
        }

        // The intent is also tagged "isIntro" = true, but a same-named incoming extra copied below
        // overrides it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("isIntro", true)

        try {
            val action = getIntent().action
            Logger.logDebug("action : $action")

            getIntent().data?.let {
                intent.data = it
                Logger.logDebug("uri : $it")
            }

            getIntent().extras?.let { extras ->
                intent.putExtras(extras)
                val msgId = extras.getString("msgId")
                val pushMode = extras.getString("pushMode")
                val labelCode = extras.getString("labelCode")
                Logger.logDebug("msgId : $msgId, pushMode : $pushMode, labelCode : $labelCode")

                // Both msgId and pushMode must be non-empty. labelCode may be null and is passed
                // through unchanged.
                if (TextUtils.isEmpty(msgId).not() && TextUtils.isEmpty(pushMode).not()) {
                    fingerCheckPush(msgId, pushMode, labelCode)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        startActivity(intent)
        finish()
    }

    private fun fingerCheckPush(msgId: String?, pushMode: String?, labelCode: String?) {
        Logger.logError("fingerCheckPush msgId: $msgId, pushMode: $pushMode, labelCode: $labelCode")

        FingerPushManager.getInstance(this).checkPush(
            msgId,
            pushMode,
            labelCode,
            PushResultListener()
        )
    }

    private fun isMainWebRunning(): Boolean {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Checks up to 100 tasks, walking the list from the last entry to the first. It returns
        // true at the first one whose base activity class is CuMainWebActivity.
        val rs = am.getRunningTasks(100)

        for (i in rs.size - 1 downTo 0) {
            val ti = rs[i]
            val cn = ti.baseActivity
            if (cn?.className == CuMainWebActivity::class.java.name) {
                return true
            }
        }
        return false
    }
}
