/*
 * Waits for BOOT_COMPLETED and, 500 ms later on the main thread, asks AppUtils.updateAllWidgets to
 * refresh the widgets.
 */
package com.ixvatix.membership.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.util.AppUtils
import app.util.Logger

class WidgetBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.logDebug("WidgetBootReceiver action : " + intent.action)
        // Other actions are only logged, and because the refresh is posted, onReceive returns
        // before it runs.
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            // Refresh the widgets shortly after boot
            Handler(Looper.getMainLooper()).postDelayed({ refreshWidgetsOnBoot(context) }, 500)
        }
    }

    private fun refreshWidgetsOnBoot(context: Context) {
        AppUtils.updateAllWidgets(context)
    }
}
