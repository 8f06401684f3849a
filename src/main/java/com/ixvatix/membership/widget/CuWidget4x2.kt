/*
 * Drives a 4x2 home-screen membership widget. Each update builds a RemoteViews from cu_widget_4x2,
 * wires its tap targets, and shows either a login prompt or a point, grade and barcode panel,
 * depending on whether PrefStore holds a customer id. For a signed-in user, the panel is first
 * filled from values cached in PrefStore and pushed at once. A Retrofit call then fetches fresh
 * data, and UpdateCallback writes the new point and grade into both the same RemoteViews and
 * PrefStore before pushing the views again with a toast. The refresh button loops back into
 * onUpdate by broadcasting ACTION_APPWIDGET_UPDATE to this provider for just its own widget id.
 */
package com.ixvatix.membership.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import api.ApiService
import network.ApiClient
import com.ixvatix.membership.R
import com.ixvatix.membership.network.data.WidgetData
import com.ixvatix.membership.view.activity.SchemeActivity
import app.payment.webview.UrlConstants
import kr.co.lorsanix.mpas.MAXY
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.timer.ElapsedTimer
import app.util.AppUtils
import app.util.BarcodeGenerator
import app.util.Logger
import app.util.PrefStore

/**
 * Implementation of App Widget functionality.
 */
class CuWidget4x2 : AppWidgetProvider() {
    companion object {
        private val tag = CuWidget4x2::class.java.simpleName
    }

    /**
     * Only logs the action; super dispatches the standard widget broadcasts, including the refresh
     * button's ACTION_APPWIDGET_UPDATE, to onUpdate and the other callbacks.
     */
    override fun onReceive(context: Context?, widgetIntent: Intent) {
        val action = widgetIntent.action
        Log.d(tag, "onReceive: $action")
        super.onReceive(context, widgetIntent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        Log.d(tag, "updating app widget")
        // Each id gets its own RemoteViews and try block, so a failure on one widget is logged and
        // the loop goes on to the rest; errors inside the asynchronous callback are not covered by
        // this catch.
        for (widgetId in appWidgetIds) {
            try {
                Logger.logDebug("onUpdate() widgetId : $widgetId")
                val views = RemoteViews(context.packageName, R.layout.cu_widget_4x2)
                bindClickActions(context, widgetId, views)
                // A null or empty customer id counts as signed out: the login layout and lock
                // button are shown, the point, barcode, grade and refresh views are hidden, and
                // nothing is fetched.
                if (TextUtils.isEmpty(PrefStore.getInstance().getCustId())) {
                    views.setViewVisibility(R.id.login_layout, View.VISIBLE)
                    views.setViewVisibility(R.id.point_layout, View.GONE)
                    views.setViewVisibility(R.id.barcode_layout, View.GONE)
                    views.setViewVisibility(R.id.grade_name, View.GONE)
                    views.setViewVisibility(R.id.btn_widget_refresh, View.GONE)
                    views.setViewVisibility(R.id.btn_widget_lock, View.VISIBLE)
                    AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views)
                } else {
                    views.setViewVisibility(R.id.login_layout, View.GONE)
                    views.setViewVisibility(R.id.point_layout, View.VISIBLE)
                    views.setViewVisibility(R.id.barcode_layout, View.VISIBLE)
                    views.setViewVisibility(R.id.grade_name, View.VISIBLE)
                    views.setViewVisibility(R.id.btn_widget_refresh, View.VISIBLE)
                    views.setViewVisibility(R.id.btn_widget_lock, View.GONE)
                    updateLocalWidget(context, widgetId, views)
                    // fetchWidgetData keeps this same views object, so the later update from the
                    // callback resends these visibilities and click actions along with the new
                    // values.
                    fetchWidgetData(context, widgetId, views)
                }
            } catch (e: Exception) {
                Logger.logError("onUpdate() widgetId : $widgetId failed : $e")
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    private fun bindClickActions(context: Context, widgetId: Int, views: RemoteViews) {
        views.setOnClickPendingIntent(
            R.id.btn_widget_refresh,
            buildPendingIntent(context, widgetId, true)
        )
        views.setOnClickPendingIntent(
            R.id.img_logo,
            buildPendingIntent(context, widgetId, false, "sampleapp://deeplink?action=widgetLogo")
        )
        views.setOnClickPendingIntent(
            R.id.point_layout,
            buildPendingIntent(context, widgetId, false, "sampleapp://deeplink?viewType=1&viewUrl=/point/list?param=w")
        )
        views.setOnClickPendingIntent(
            R.id.loginButton,
            buildPendingIntent(context, widgetId, false, "sampleapp://deeplink?viewType=1&viewUrl=/login?param=w")
        )
        views.setOnClickPendingIntent(
            R.id.btn_widget_qr,
            buildPendingIntent(context, widgetId, false, "sampleapp://deeplink?viewType=2&viewName=qr&action=widgetQr")
        )
        views.setOnClickPendingIntent(
            R.id.btn_widget_app,
            buildPendingIntent(context, widgetId, false, "sampleapp://deeplink?action=widgetApp")
        )
        views.setOnClickPendingIntent(
            R.id.btn_widget_search,
            buildPendingIntent(context, widgetId, false, "sampleapp://deeplink?viewType=1&viewUrl=/search/stock/main?param=w")
        )
        views.setOnClickPendingIntent(
            R.id.barcode_layout,
            buildPendingIntent(context, widgetId, false, "sampleapp://deeplink?viewType=2&viewName=qr&action=widgetQr")
        )
    }

    private fun buildPendingIntent(
        context: Context,
        widgetId: Int,
        refresh: Boolean = false,
        scheme: String = ""
    ): PendingIntent {

        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there; below that, FLAG_UPDATE_CURRENT replaces the extras of a matching existing
        // PendingIntent.
        val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        return if (refresh) {
            val intent = Intent(context, CuWidget4x2::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            intent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                intArrayOf(widgetId)
            )
            // Using widgetId as the request code keeps the refresh PendingIntents of different
            // widget instances apart, so each button refreshes only its own widget.
            PendingIntent.getBroadcast(context, widgetId, intent, flags)
        } else {
            val intent = Intent(context, SchemeActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(scheme)
            // All activity PendingIntents of one widget share the request code, but they stay
            // distinct because Intent equality compares the data URI.
            PendingIntent.getActivity(
                context,
                widgetId,
                intent,
                flags
            )
        }
    }

    /**
     * Fills the views from PrefStore alone, without any network call, so the widget shows the last
     * known point, grade and barcode immediately.
     */
    private fun updateLocalWidget(
        context: Context,
        widgetId: Int,
        views: RemoteViews
    ) {
        Log.d(tag, "localWidgetUpdate()")
        val prefStore = PrefStore.getInstance()
        run {
            val point = prefStore.getUsablePnt()
            // If getUsablePnt returns null, the !! throws, the per-widget catch in onUpdate logs
            // it, and the fetch for that widget is skipped.
            views.setTextViewText(R.id.widget_point, AppUtils.formatThousands(point!!))
            views.setTextViewText(R.id.grade_name, prefStore.getCustGradeNm())
            val barcodeNumber = prefStore.getCardNumber()
            // Without a stored card number, the barcode image and text keep the layout's defaults,
            // since the RemoteViews was newly inflated.
            if (!TextUtils.isEmpty(barcodeNumber)) {
                views.setImageViewBitmap(
                    R.id.barcodeImage,
                    BarcodeGenerator.createBarcode(barcodeNumber, 400, 30)
                )
                views.setTextViewText(
                    R.id.barcodeText,
                    BarcodeGenerator.formatNumber(barcodeNumber!!)
                )
            }
        }
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetManager.updateAppWidget(widgetId, views)
    }

    /**
     * Only builds and enqueues the call; the result is handled asynchronously by UpdateCallback,
     * which holds the timer so the end event can report elapsed milliseconds.
     */
    private fun fetchWidgetData(context: Context, widgetId: Int, views: RemoteViews) {
        Log.d(tag, "widgetUpdateApi()")
        val call: Call<WidgetData>
        val timer = ElapsedTimer()
        val maxy = MAXY.getInstance()
        // The start event is logged with zero duration; the matching end event in UpdateCallback
        // reports timer.elapsedMillis().
        maxy.logEvent(
            524289L,
            "통신 URL",
            "포인트조회 통신 시작",
            0L
        )
        val custId = PrefStore.getInstance().getCustId()
        val apiCaller = ApiClient.getRetrofit(UrlConstants.getApiBaseUrl())
            .create(ApiService::class.java)
        // The customer id is non-null here because onUpdate only calls this branch when the id is
        // non-empty.
        call = apiCaller.getWidgetData(custId!!)
        call.enqueue(UpdateCallback(timer, views, this, context, widgetId))
    }

    /**
     * Reached after every successful fetch, so the toast also appears on system-scheduled updates,
     * not only on taps of the refresh button.
     */
    private fun showRefreshSuccess(context: Context, widgetId: Int, views: RemoteViews) {
        AppWidgetManager.getInstance(context)
            .updateAppWidget(widgetId, views)
        AppUtils.showToast(
            context,
            context.getString(R.string.widget_refresh_success_message)
        )
    }

    /**
     * Holds the views and widget id captured in fetchWidgetData, so the asynchronous response
     * updates exactly that widget instance.
     */
    class UpdateCallback(
        private val timer: ElapsedTimer,
        private val views: RemoteViews,
        private val widget4x: CuWidget4x2,
        private val context: Context,
        private val widgetId: Int
    ) : Callback<WidgetData> {

        override fun onResponse(call: Call<WidgetData>, response: Response<WidgetData>) {
            Logger.logDebug("widgetUpdateApi() onResponse() : " + response.body())
            val maxy = MAXY.getInstance()
            maxy.logEvent(
                524290L,
                "통신 URL",
                "포인트조회 통신 응답",
                0L
            )
            // The end event is logged on both response and failure, and before the status check,
            // so even an HTTP error response records the elapsed time.
            maxy.logEvent(
                524291L,
                "통신 URL",
                "포인트조회 통신 종료",
                timer.elapsedMillis()
            )
            // A non-successful status or an empty body returns without an update or toast, leaving
            // the cached values already shown.
            if (!response.isSuccessful || response.body() == null) return
            val datas: WidgetData = response.body()!!
            // Empty fields from the server are ignored, so a partial response keeps the cached
            // point or grade both on screen and in PrefStore.
            if (!TextUtils.isEmpty(datas.usablePnt)) {
                val point: String = datas.usablePnt!!
                views.setTextViewText(R.id.widget_point, AppUtils.formatThousands(point))
                PrefStore.getInstance().setUsablePnt(point)
            }
            if (!TextUtils.isEmpty(datas.custGradeNm)) {
                views.setTextViewText(R.id.grade_name, datas.custGradeNm)
                PrefStore.getInstance().setCustGradeNm(datas.custGradeNm!!)
            }
            // The card number comes from PrefStore, not from the response; the image is
            // regenerated with the same arguments as in updateLocalWidget, while the barcode text
            // keeps what updateLocalWidget set.
            val cardNumber = PrefStore.getInstance().getCardNumber()
            if (!TextUtils.isEmpty(cardNumber)) {
                val barcode: Bitmap? = BarcodeGenerator.createBarcode(cardNumber, 400, 30)
                views.setImageViewBitmap(R.id.barcodeImage, barcode)
            }
            widget4x.showRefreshSuccess(context, widgetId, views)
        }

        /**
         * On failure the widget stays as updateLocalWidget drew it, and no update or toast is
         * sent.
         */
        override fun onFailure(call: Call<WidgetData>, error: Throwable) {
            AppUtils.logError(context, error)
            Logger.logDebug("widgetUpdateApi() onFailure() " + error.message)
            val maxy = MAXY.getInstance()
            maxy.logEvent(
                524292L,
                "통신 URL",
                "포인트조회 통신 오류",
                0L
            )
            maxy.logEvent(
                524291L,
                "통신 URL",
                "포인트조회 통신 종료",
                timer.elapsedMillis()
            )
        }
    }
}
