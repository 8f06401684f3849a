/*
 * Renders a 2x1 membership widget showing the usable point balance, the grade name and a card
 * barcode, or a login prompt when no customer id is stored. onUpdate picks the layout for each id.
 * For a logged-in user it first draws values cached in PrefStore, then fetchWidgetData enqueues a
 * Retrofit call. WidgetUpdateCallback writes the fresh values into the same RemoteViews, stores
 * them back in PrefStore, pushes the view again and shows a toast. The refresh button broadcasts
 * an update for its own id, which re-enters onUpdate.
 */
package com.ixvatix.membership.widget

import app.timer.ElapsedTimer

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.ixvatix.membership.R
import com.ixvatix.membership.network.data.WidgetData
import com.ixvatix.membership.view.activity.SchemeActivity

import app.payment.webview.UrlConstants

import app.util.AppUtils
import app.util.BarcodeGenerator
import app.util.Logger
import app.util.PrefStore

import kr.co.lorsanix.mpas.MAXY

import network.ApiClient

import api.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CuWidget2x1 : AppWidgetProvider() { // 2x1 Size Widget


    /**
     * Each id is drawn independently. Each id has its own try, so an exception for one id is
     * logged and the ids after it are still drawn. super.onUpdate still runs.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray){
        Log.d(TAG, "updating app widget")

        for (appWidgetId in appWidgetIds) {
            try {
                Logger.logDebug("onUpdate() widgetId : $appWidgetId")
                val rv = RemoteViews(context.packageName, R.layout.cu_widget_2x1)
                bindClickListeners(context, appWidgetId, rv)

                // ### 로그인 상태 확인
                if (TextUtils.isEmpty(PrefStore.getInstance().getCustId())) {
                    // With no customer id, only the login prompt and the lock button are shown,
                    // and no network call is made.
                    rv.setViewVisibility(R.id.login_layout, View.VISIBLE)
                    rv.setViewVisibility(R.id.point_layout, View.GONE)
                    rv.setViewVisibility(R.id.barcode_layout, View.GONE)
                    rv.setViewVisibility(R.id.btn_widget_lock, View.VISIBLE)

                    val awm = AppWidgetManager.getInstance(context)
                    awm.updateAppWidget(appWidgetId, rv)
                } else {
                    // When logged in, cached values are drawn first so the widget shows data at
                    // once, and then the fetch runs. The callback reuses this rv, so any field it
                    // does not set keeps its cached value.
                    rv.setViewVisibility(R.id.login_layout, View.GONE)
                    rv.setViewVisibility(R.id.point_layout, View.VISIBLE)
                    rv.setViewVisibility(R.id.barcode_layout, View.VISIBLE)
                    rv.setViewVisibility(R.id.btn_widget_lock, View.GONE)
                    updateLocalWidget(context, appWidgetId, rv) // ### 기존 데이터 확인
                    fetchWidgetData(context, appWidgetId, rv) // ### 위젯 업데이트(Api 호출)

                }

            } catch (e: Exception) {
                Logger.logError("onUpdate() widgetId : $appWidgetId failed : $e")
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
    /**
     * This only logs. AppWidgetProvider.onReceive dispatches ACTION_APPWIDGET_UPDATE with
     * EXTRA_APPWIDGET_IDS to onUpdate, which is how the refresh button's broadcast redraws a
     * single widget.
     */
    override fun onReceive(context: Context?, widgetIntent: Intent) {
        val action = widgetIntent.getAction()
        Log.d(TAG, "onReceive: $action")
        super.onReceive(context, widgetIntent)
    }
    /**
     * A null cached point throws at the !! below. The catch in onUpdate then skips the fetch for
     * this id. With no card number, the barcode views are left as the layout
     * sets them.
     */
    private fun updateLocalWidget(context: Context, appWidgetId: Int, rv: RemoteViews) {
        Log.d(TAG, "localWidgetUpdate()")
        // 기존 데이터 있는 경우 미리 표시
        val point = PrefStore.getInstance().getUsablePnt()
        rv.setTextViewText(R.id.widget_point, AppUtils.formatThousands(point!!))
        rv.setTextViewText(R.id.grade_name, PrefStore.getInstance().getCustGradeNm())
        val cardNumber = PrefStore.getInstance().getCardNumber()
        // The formatted barcode number is set only here; the network callback redraws the image
        // but never the text.
        if (!TextUtils.isEmpty(cardNumber)) {
            val barcode = BarcodeGenerator.createBarcode(cardNumber, 400, 30)
            rv.setImageViewBitmap(R.id.barcodeImage, barcode)
            rv.setTextViewText(R.id.barcodeText, BarcodeGenerator.formatNumber(cardNumber!!))
        }

        // 위젯 업데이트
        val awm = AppWidgetManager.getInstance(context)
        awm.updateAppWidget(appWidgetId, rv)
    }

    private fun bindClickListeners(context: Context, appWidgetId: Int, rv: RemoteViews) {
        // Refresh widget button click
        val refreshPendingIntent = buildPendingIntent(context, appWidgetId, true, "")
        rv.setOnClickPendingIntent(R.id.btn_widget_refresh, refreshPendingIntent)
        // Open app on logo click
        val logoPendingIntent = buildPendingIntent(context, appWidgetId, false, "exampleapp://deeplink?action=widgetLogo")
        rv.setOnClickPendingIntent(R.id.img_logo, logoPendingIntent)
        // Open point list on point layout click
        val pointPendingIntent = buildPendingIntent(context, appWidgetId, false, "exampleapp://deeplink?viewType=1&viewUrl=/point/list?param=w")
        rv.setOnClickPendingIntent(R.id.point_layout, pointPendingIntent)
        // Open login page on login button click
        val loginPendingIntent = buildPendingIntent(context, appWidgetId, false, "exampleapp://deeplink?viewType=1&viewUrl=/login?param=w")
        rv.setOnClickPendingIntent(R.id.loginButton, loginPendingIntent)
        // Open QR screen on barcode click
        val qrPendingIntent = buildPendingIntent(context, appWidgetId, false, "exampleapp://deeplink?viewType=2&viewName=qr&action=widgetQr")
        rv.setOnClickPendingIntent(R.id.barcode_layout, qrPendingIntent)
    }

    private fun buildPendingIntent(
        context: Context,
        appWidgetId: Int,
        isUpdate: Boolean,
        deepLinkUrl: String
    ): PendingIntent {
        // On API 31 and later the intents are immutable. Below that, FLAG_UPDATE_CURRENT replaces
        // the extras of a matching existing PendingIntent.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        if (isUpdate) {
            val intent = Intent(context, CuWidget2x1::class.java)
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


    /**
     * Holds the RemoteViews and widget id of one fetch so the asynchronous reply can finish
     * drawing that widget. The timer measures from the start of the fetch to the reply or failure.
     */
    class WidgetUpdateCallback(
        private val timer: ElapsedTimer,
        private val rv: RemoteViews,
        private val widget2x: CuWidget2x1,
        private val context: Context,
        private val appWidgetId: Int
    ) : Callback<WidgetData> {
        override fun onResponse(call: Call<WidgetData>, response: Response<WidgetData>) {
            Logger.logDebug("widgetUpdateApi() onResponse() : ${response.body()}")
            MAXY.getInstance().logEvent(524290L, "통신 URL", "포인트조회 통신 응답", 0)
            MAXY.getInstance().logEvent(524291L, "통신 URL", "포인트조회 통신 종료", timer.elapsedMillis())
            // An unsuccessful status or a null body changes nothing: the cached view stays, no
            // toast is shown, and only the log events above record the reply.
            val success = response.isSuccessful
            val data = response.body()
            if (success && data != null) {
                // An empty field leaves both the displayed text and the stored value as they were,
                // so a partial reply keeps the previous point or grade.
                if (!TextUtils.isEmpty(data.usablePnt)) {
                    rv.setTextViewText(R.id.widget_point, AppUtils.formatThousands(data.usablePnt!!))
                    PrefStore.getInstance().setUsablePnt(data.usablePnt!!)
                }
                if (!TextUtils.isEmpty(data.custGradeNm)) {
                    rv.setTextViewText(R.id.grade_name, data.custGradeNm)
                    PrefStore.getInstance().setCustGradeNm(data.custGradeNm!!)
                }
                // The card number comes from PrefStore, not from the reply, so the barcode image
                // is regenerated from the same stored number.
                val cardNumber = PrefStore.getInstance().getCardNumber()
                if (!TextUtils.isEmpty(cardNumber)) {
                    val barcode = BarcodeGenerator.createBarcode(cardNumber, 400, 30)
                    rv.setImageViewBitmap(R.id.barcodeImage, barcode)
                }
                // This is reached on any successful reply with a body, even if every field was
                // empty. It pushes rv and shows the success toast.
                refreshWidget(widget2x, context, appWidgetId, rv)
            }
        }

        /**
         * A network failure leaves the widget showing the cached values drawn by
         * updateLocalWidget. The second event carries the elapsed time, as in onResponse.
         */
        override fun onFailure(call: Call<WidgetData>, error: Throwable) {
            AppUtils.logError(context, error)
            Logger.logDebug("widgetUpdateApi() onFailure() " + error.message)
            MAXY.getInstance().logEvent(524292L, "통신 URL", "포인트조회 통신 오류", 0)
            MAXY.getInstance().logEvent(524291L, "통신 URL", "포인트조회 통신 종료", timer.elapsedMillis())
        }

    }

    companion object {
        private val TAG = CuWidget2x1::class.java.simpleName

        /**
         * Static entry point that lets the nested callback reach the private
         * showRefreshSuccessMessage of the instance it was given.
         */
        internal fun refreshWidget(
            widget2x: CuWidget2x1,
            context: Context,
            appWidgetId: Int,
            rv: RemoteViews
        ) {
            widget2x.showRefreshSuccessMessage(context, appWidgetId, rv)
        }
    }

    /**
     * Pushes the whole rv, cached fields included, and then shows a toast. It runs after every
     * successful fetch, including automatic updates, not only after refresh clicks.
     */
    private fun showRefreshSuccessMessage(context: Context, appWidgetId: Int, rv: RemoteViews) {
        // Update widget with fresh data after successful refresh
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv)
        AppUtils.showToast(context, context.getString(R.string.widget_refresh_success_message))
    }

    /**
     * Builds a Retrofit client on each call and returns at once. The result arrives later in
     * WidgetUpdateCallback, after the cached view has already been pushed.
     */
    private fun fetchWidgetData(context: Context, appWidgetId: Int, rv: RemoteViews) {
        Log.d(TAG, "widgetUpdateApi()")
        val timer = ElapsedTimer()

        // Get widget update data via API call
        MAXY.getInstance().logEvent(524289L, "통신 URL", "포인트조회 통신 시작", 0)
        val custId = PrefStore.getInstance().getCustId()
        val client = ApiClient.getRetrofit(UrlConstants.getApiBaseUrl()).create(ApiService::class.java)
        // custId is non-empty here because onUpdate calls this only on the logged-in branch, which
        // read the same preference.
        val call = client.getWidgetData(custId!!)
        call.enqueue(WidgetUpdateCallback(timer, rv, this, context, appWidgetId))
    }

}
