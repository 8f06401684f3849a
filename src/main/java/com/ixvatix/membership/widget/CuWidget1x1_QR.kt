/*
 * Renders a 1x1 home-screen widget whose two images open deep links through SchemeActivity. For
 * each id passed to onUpdate, a fresh RemoteViews is inflated and bindClickIntents attaches
 * activity PendingIntents to the QR image and the logo. The result is then pushed to
 * AppWidgetManager. No data is loaded or cached, so every update rebuilds the same view.
 */
package com.ixvatix.membership.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.RemoteViews

import com.ixvatix.membership.R
import com.ixvatix.membership.view.activity.SchemeActivity

import app.util.Logger

class CuWidget1x1_QR : AppWidgetProvider() { // 1x1 Size Widget



    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.d(TAG, "updating app widget")

        try {
            for (appWidgetId in appWidgetIds) {
                Logger.logDebug("onUpdate() widgetId : $appWidgetId")
                val rv = RemoteViews(context.packageName, R.layout.cu_widget_1x1_qr)
                bindClickIntents(context, appWidgetId, rv)

                // The manager is fetched again rather than taken from the parameter. The single
                // try surrounds the whole loop, so an exception for one id also stops drawing of
                // the ids after it in the array.
                val awm = AppWidgetManager.getInstance(context)
                awm.updateAppWidget(appWidgetId, rv)
            }
        } catch (e: Exception) {
            // Failures are ignored
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
    override fun onReceive(context: Context?, widgetIntent: Intent) {
        val action = widgetIntent.getAction()
        Log.d(TAG, "onReceive: $action")
        super.onReceive(context, widgetIntent)

    }

    /**
     * Both links are built with isUpdate false, so each click launches SchemeActivity with
     * ACTION_VIEW and the given URI.
     */
    private fun bindClickIntents(context: Context, appWidgetId: Int, rv: RemoteViews) {
        // Open QR screen on image click
        val qrPendingIntent = buildPendingIntent(context, appWidgetId, false, "exampleapp://deeplink?viewType=2&viewName=qr&action=widgetQr")
        rv.setOnClickPendingIntent(R.id.img_qr, qrPendingIntent)
        // Open app on logo click
        val logoPendingIntent = buildPendingIntent(context, appWidgetId, false, "exampleapp://deeplink?action=widgetLogo")
        rv.setOnClickPendingIntent(R.id.img_logo, logoPendingIntent)

    }
    private fun buildPendingIntent(
        context: Context,
        appWidgetId: Int,
        isUpdate: Boolean,
        deepLinkUrl: String
    ): PendingIntent {
        // Every PendingIntent uses the widget id as its request code. The two intents for one
        // widget still stay distinct because their data URIs differ: id 5 yields two separate
        // PendingIntents, both with request code 5.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        if (isUpdate) {
            val intent = Intent(context, CuWidget1x1_QR::class.java)
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
            return PendingIntent.getBroadcast(context, appWidgetId, intent, flags)
        } else {
            val intent = Intent(context, SchemeActivity::class.java)
            intent.setAction(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(deepLinkUrl))

            return PendingIntent.getActivity(context, appWidgetId, intent, flags)
        }
    }

    companion object {
        private val TAG = CuWidget1x1_QR::class.java.simpleName

    }
}
