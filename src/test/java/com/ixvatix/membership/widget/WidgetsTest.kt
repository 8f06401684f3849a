/*
 * Checks the three home-screen widget providers through ShadowAppWidgetManager. createWidget runs
 * the provider's update, and getViewFor inflates its RemoteViews, so every call reflects the
 * latest update. Values stored in PrefStore in setUp are shown at once. A reply from AppServer on
 * a real thread later overwrites both the views and PrefStore. waitUntil pumps the main looper
 * until a view condition holds or fails after 5 s. AppServer starts once for the class and is
 * started again after each test because one test stops it.
 */
package com.ixvatix.membership.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.AppUtils
import app.util.PrefStore
import appserver.AppServer
import com.ixvatix.membership.R
import com.ixvatix.membership.view.activity.SchemeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * 홈 화면 위젯 1x1 QR, 2x1, 4x2 — 로그인 상태, 저장값, 앱 서버 대역(AppServer)의 위젯 정보, 탭의 딥링크, 일괄 갱신.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * The Robolectric application; taps are read from its started activities and broadcasts from
     * its shadow.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the real AppWidgetManager, used to create widgets and inflate their current views.
     */
    private val widgets: ShadowAppWidgetManager = shadowOf(AppWidgetManager.getInstance(app))

    companion object {
        // Started once for the whole class rather than per test.
        @BeforeClass
        @JvmStatic
        fun startServer() = AppServer.start()
    }

    @Before
    fun setUp() {
        // A non-empty custId marks the user as logged in; the other values are what the widgets
        // show before any server reply.
        PrefStore.getInstance().apply {
            setCustId("1000000001")
            setUsablePnt("1000")
            setCustGradeNm("일반")
            setCardNumber("1234567890123456")
        }
    }

    /**
     * Restarts the server after every test, so tests that follow the one that stops it still get
     * replies.
     */
    @After
    fun tearDown() = AppServer.start()

    // ---- helpers ----

    private fun create(provider: Class<out AppWidgetProvider>, layout: Int) = widgets.createWidget(provider, layout)

    /**
     * Both helpers read the inflated widget view, so a stale View object shows the old values; the
     * tests call getViewFor again for fresh ones.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility

    /**
     * Unlike the activity tests' loops, this throws IllegalStateException naming the awaited
     * condition when 5 s pass.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // idle() runs only what is already due and does not advance the clock.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    // ---- the job ----

    @Test
    fun loggedInWidgetShowsCachedValuesThenServerValues() {
        val id = create(CuWidget2x1::class.java, R.layout.cu_widget_2x1)
        val view = widgets.getViewFor(id)

        // The stored 1000 is shown with grouping as 1,000, and the card number is split into four
        // blocks of four.
        assertEquals("1,000", view.text(R.id.widget_point))
        assertEquals("일반", view.text(R.id.grade_name))
        assertEquals("1234  5678  9012  3456", view.text(R.id.barcodeText))
        // The barcode image is drawn as a bitmap 400 px wide.
        assertEquals(400, (view.findViewById<ImageView>(R.id.barcodeImage).drawable as BitmapDrawable).bitmap.width)

        // The server reply replaces the points with 12,500 and the grade with VIP, stores the raw
        // 12500 in PrefStore, and shows the refresh-success toast.
        waitUntil("widget data") { widgets.getViewFor(id).text(R.id.widget_point) == "12,500" }
        assertEquals("VIP", widgets.getViewFor(id).text(R.id.grade_name))
        assertEquals("12500", PrefStore.getInstance().getUsablePnt())
        assertEquals("VIP", PrefStore.getInstance().getCustGradeNm())
        assertEquals(app.getString(R.string.widget_refresh_success_message), ShadowToast.getTextOfLatestToast())
    }

    // ---- the rules it rests on ----

    @Test
    fun loggedOutWidgetsShowOnlyTheLoginPanel() {
        // An empty custId counts as logged out for every widget.
        PrefStore.getInstance().setCustId("")
        val small = widgets.getViewFor(create(CuWidget2x1::class.java, R.layout.cu_widget_2x1))
        val large = widgets.getViewFor(create(CuWidget4x2::class.java, R.layout.cu_widget_4x2))

        for (view in listOf(small, large)) {
            assertEquals(View.VISIBLE, view.shown(R.id.login_layout))
            assertEquals(View.VISIBLE, view.shown(R.id.btn_widget_lock))
            assertEquals(View.GONE, view.shown(R.id.point_layout))
            assertEquals(View.GONE, view.shown(R.id.barcode_layout))
        }
        assertEquals(View.GONE, large.shown(R.id.grade_name))
        assertEquals(View.GONE, large.shown(R.id.btn_widget_refresh))
        // After 1 s of looper time no toast has appeared, so logged-out widgets report no refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun failedCallKeepsTheCachedValues() {
        // Stopping the server makes the widget's data call fail.
        AppServer.stop()
        // 앞 시험이 띄운 위젯 요청의 답이 다 오고 난 뒤에 저장값을 둔다
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // 소수점이 붙은 포인트도 그 금액으로 보인다
        PrefStore.getInstance().setUsablePnt("1000.0")
        // The 4x2 widget shows the refresh button when logged in.
        val id = create(CuWidget4x2::class.java, R.layout.cu_widget_4x2)
        assertEquals(View.VISIBLE, widgets.getViewFor(id).shown(R.id.btn_widget_refresh))

        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        val view = widgets.getViewFor(id)
        // A stored 1000.0 is still shown as 1,000; the failed call leaves the views, the stored
        // 1000.0 and the toast state unchanged.
        assertEquals("1,000", view.text(R.id.widget_point))
        assertEquals("일반", view.text(R.id.grade_name))
        assertEquals("1000.0", PrefStore.getInstance().getUsablePnt())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun refreshButtonFetchesAgainForThatWidget() {
        val id = create(CuWidget4x2::class.java, R.layout.cu_widget_4x2)
        waitUntil("first fetch") { widgets.getViewFor(id).text(R.id.widget_point) == "12,500" }

        // Changing custId before tapping refresh makes the refetch ask for a different customer,
        // whose reply is 300 points.
        PrefStore.getInstance().setCustId("1000000002")
        widgets.getViewFor(id).findViewById<View>(R.id.btn_widget_refresh).performClick()

        waitUntil("refreshed data") { widgets.getViewFor(id).text(R.id.widget_point) == "300" }
        assertEquals("일반", widgets.getViewFor(id).text(R.id.grade_name))
    }

    @Test
    fun eachTapOpensItsDeepLinkInSchemeActivity() {
        // Maps each created widget id to its clickable view ids and the deep link each should
        // open.
        val taps = mapOf(
            create(CuWidget1x1_QR::class.java, R.layout.cu_widget_1x1_qr) to mapOf(
                R.id.img_qr to "exampleapp://deeplink?viewType=2&viewName=qr&action=widgetQr",
                R.id.img_logo to "exampleapp://deeplink?action=widgetLogo"
            ),
            create(CuWidget2x1::class.java, R.layout.cu_widget_2x1) to mapOf(
                R.id.img_logo to "exampleapp://deeplink?action=widgetLogo",
                R.id.point_layout to "exampleapp://deeplink?viewType=1&viewUrl=/point/list?param=w",
                R.id.loginButton to "exampleapp://deeplink?viewType=1&viewUrl=/login?param=w",
                R.id.barcode_layout to "exampleapp://deeplink?viewType=2&viewName=qr&action=widgetQr"
            ),
            create(CuWidget4x2::class.java, R.layout.cu_widget_4x2) to mapOf(
                R.id.img_logo to "sampleapp://deeplink?action=widgetLogo",
                R.id.point_layout to "sampleapp://deeplink?viewType=1&viewUrl=/point/list?param=w",
                R.id.loginButton to "sampleapp://deeplink?viewType=1&viewUrl=/login?param=w",
                R.id.btn_widget_qr to "sampleapp://deeplink?viewType=2&viewName=qr&action=widgetQr",
                R.id.btn_widget_app to "sampleapp://deeplink?action=widgetApp",
                R.id.btn_widget_search to "sampleapp://deeplink?viewType=1&viewUrl=/search/stock/main?param=w",
                R.id.barcode_layout to "sampleapp://deeplink?viewType=2&viewName=qr&action=widgetQr"
            )
        )
        for ((id, links) in taps) {
            for ((viewId, link) in links) {
                widgets.getViewFor(id).findViewById<View>(viewId).performClick()
                // nextStartedActivity removes the intent it returns, so each iteration reads only
                // the intent from its own click.
                val started = shadowOf(app).nextStartedActivity
                assertEquals(SchemeActivity::class.java.name, started.component?.className)
                assertEquals(Intent.ACTION_VIEW, started.action)
                assertEquals(link, started.dataString)
            }
        }
    }

    @Test
    fun updateAllWidgetsReachesTheThreeProviders() {
        // Widgets are created while logged out so their first views are in the login state;
        // logging in afterwards means only a new update can change them.
        PrefStore.getInstance().setCustId("")
        val qr = create(CuWidget1x1_QR::class.java, R.layout.cu_widget_1x1_qr)
        val small = create(CuWidget2x1::class.java, R.layout.cu_widget_2x1)
        val large = create(CuWidget4x2::class.java, R.layout.cu_widget_4x2)
        PrefStore.getInstance().setCustId("1000000001")

        // updateAllWidgets sends one ACTION_APPWIDGET_UPDATE broadcast per provider, carrying only
        // that provider's widget ids.
        AppUtils.updateAllWidgets(app)
        shadowOf(Looper.getMainLooper()).idle()

        // associate keys by provider class, so a second broadcast for the same provider would
        // replace the first in the map.
        val sent = shadowOf(app).broadcastIntents.filter { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
            .associate { it.component?.className to it.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)?.toList() }
        assertEquals(
            mapOf(
                CuWidget4x2::class.java.name to listOf(large),
                CuWidget2x1::class.java.name to listOf(small),
                CuWidget1x1_QR::class.java.name to listOf(qr)
            ),
            sent
        )
        // Visible point layouts show that the broadcasts reached the providers and they redrew
        // with the logged-in state.
        assertEquals(View.VISIBLE, widgets.getViewFor(small).shown(R.id.point_layout))
        assertEquals(View.VISIBLE, widgets.getViewFor(large).shown(R.id.point_layout))
    }

    @Test
    fun bootRefreshesTheWidgetsShortlyAfter() {
        PrefStore.getInstance().setCustId("")
        val small = create(CuWidget2x1::class.java, R.layout.cu_widget_2x1)
        PrefStore.getInstance().setCustId("1000000001")

        // Right after boot the widget is still in its logged-out state; 500 ms of looper time
        // later it shows points, so the refresh runs after a delay within that window.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, widgets.getViewFor(small).shown(R.id.point_layout))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, widgets.getViewFor(small).shown(R.id.point_layout))
    }
}
