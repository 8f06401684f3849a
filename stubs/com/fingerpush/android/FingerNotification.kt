// Stand-in for the FingerPush SDK's FingerNotification: posts a push message as a system notification.
package com.fingerpush.android

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle

class FingerNotification(private val context: Context) {
    var icon: Int = 0
    var largeIcon: Bitmap? = null
    var color: Int = 0
    private var identifier = 0
    private var channelId: String? = null

    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun setNotificationIdentifier(id: Int) {
        identifier = id
    }

    fun createChannel(id: String, name: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT))
        }
        channelId = id
    }

    fun showNotification(bundle: Bundle, contentIntent: PendingIntent?) {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelId != null) {
            Notification.Builder(context, channelId)
        } else {
            @Suppress("DEPRECATION") Notification.Builder(context)
        }
        builder.setSmallIcon(icon)
            .setColor(color)
            .setContentTitle(bundle.getString(FingerPushManager.KEY_TITLE))
            .setContentText(bundle.getString(FingerPushManager.KEY_MESSAGE))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
        largeIcon?.let { builder.setLargeIcon(it) }
        manager.notify(identifier, builder.build())
    }
}
