/*
 * Turns each incoming push message into a tappable notification and raises the app badge by one.
 * The notification opens SchemeActivity, which receives the message id, push mode and label as
 * extras, plus the web link as its data URI when one is present. The work happens inside one
 * onMessage call, and nothing is kept between messages.
 */
package com.ixvatix.membership.push

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import app.util.AppUtils
import app.util.Logger
import com.ixvatix.membership.R
import com.ixvatix.membership.view.activity.SchemeActivity
import com.fingerpush.android.FingerNotification
import com.fingerpush.android.FingerPushFcmListener
import com.fingerpush.android.FingerPushManager

class FingerPushIntentService : FingerPushFcmListener() {

    @SuppressLint("UnspecifiedImmutableFlag")
    override fun onMessage(context: Context, bundle: Bundle) {
        for (key in bundle.keySet()) {
            Logger.logError("$key = ${bundle[key]}")
        }

        val intent = Intent(this, SchemeActivity::class.java).apply {
            flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK) // 현재 Activity Task 초기화

            action = "com.ixvatix.membership.push.ACTION_PUSH"
            putExtra("msgId", FingerPushManager.getMessageId(bundle))
            putExtra("pushMode", FingerPushManager.getPushMode(bundle))
            putExtra("labelCode", FingerPushManager.getMessageLabel(bundle))
            // The link is read raw from the bundle; when it is missing or empty the intent has no
            // data URI and SchemeActivity gets only the extras.
            val webLink = bundle["data.weblink"] as String?
            if (!TextUtils.isEmpty(webLink)) {
                this.data = Uri.parse(webLink)
            }
        }

        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this,
            System.currentTimeMillis().toInt(),
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else
                PendingIntent.FLAG_CANCEL_CURRENT
        )

        FingerNotification(this).apply {
            setNotificationIdentifier(System.currentTimeMillis().toInt())
            icon = R.drawable.ic_stat_ic_notification
            largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            color = Color.rgb(100, 100, 100)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels exist only from Android 8.0, so the channel is created
                // only on those versions.
                createChannel(context.getString(R.string.default_notification_channel_id), context.getString(R.string.default_notification_channel_name))
            }

            showNotification(bundle, pendingIntent)
        }

        AppUtils.updateBadgeCount(context, 1)
    }
}
