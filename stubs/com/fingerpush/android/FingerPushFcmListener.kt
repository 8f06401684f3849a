// Stand-in for the FingerPush SDK's FingerPushFcmListener: the service a push message is delivered to (started with the message as extras).
package com.fingerpush.android

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

abstract class FingerPushFcmListener : Service() {

    abstract fun onMessage(context: Context, bundle: Bundle)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.extras?.let { onMessage(this, it) }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
