/*
 * Drives the main web activity through its web jobs under Robolectric. These jobs are deep links
 * arriving through SchemeActivity or onNewIntent, payment-code returns, the page-driven header
 * with its close URL, and the sub web screen. setUp starts AppServer and resets the PrefStore
 * singleton. startMain then builds the activity and pumps the main looper until the splash hides,
 * because the app-info reply arrives on a real thread. Results are read from the WebView shadow's
 * last loaded URL or last evaluated script. bridge() fetches the CuJsBridge registered on that
 * WebView, so a test can call it as page script would.
 */
package com.ixvatix.membership.view.activity

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.util.PrefStore
import appserver.AppServer
import com.ixvatix.membership.R
import com.ixvatix.membership.common.CuJsBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder
import java.time.Duration
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 메인 화면의 웹 작업: 딥링크, 결제 코드 복귀, 헤더와 닫기 URL, 서브 웹 화면
 */
@RunWith(RobolectricTestRunner::class)
class MainWebJobsTest {

    /**
     * The Robolectric application, used for intents, system services and resource strings in every
     * test.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppServer.start()
        // Clearing the private static instance field makes the next getInstance build a new
        // PrefStore, so a token or flag stored by one test is not seen by the next.
        PrefStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Both flags are stored before any activity starts, so every test begins from the same
        // stored state.
        PrefStore.getInstance().setShowTutorial(true)
        PrefStore.getInstance().setShowPermissionInfo(true)
    }

    /**
     * Advances the paused main looper's clock by ms and runs every post that falls due in that
     * window; it does not wait for real threads.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** 메인 화면을 띄워 스플래시가 끝날 때까지 (앱 정보 응답은 실제 스레드에서 온다) */
    private fun startMain(intent: Intent = Intent(context, CuMainWebActivity::class.java).putExtra("isIntro", true)): ActivityController<CuMainWebActivity> {
        // setup() runs create, start and resume, so by the time this returns the activity has
        // already asked for app info.
        val controller = Robolectric.buildActivity(CuMainWebActivity::class.java, intent).setup()
        val splash = controller.get().findViewById<View>(R.id.layout_splash)
        // Polls for at most 10 s of wall time: idleFor moves the simulated clock, while
        // Thread.sleep gives the real network thread time to post its reply back; if the splash
        // never hides, the loop just ends and the controller is returned anyway.
        val end = System.currentTimeMillis() + 10_000
        while (splash.visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            idle(100)
            Thread.sleep(20)
        }
        return controller
    }

    private fun webView(controller: ActivityController<out CuMainWebActivity>) =
        controller.get().findViewById<WebView>(R.id.web_view)

    /**
     * getJavascriptInterface returns whatever object was registered under BRIDGE_NAME; the cast
     * throws if nothing of that type is registered.
     */
    private fun bridge(controller: ActivityController<out CuMainWebActivity>) =
        shadowOf(webView(controller)).getJavascriptInterface(CuJsBridge.BRIDGE_NAME) as CuJsBridge

    private fun deepLink(query: String) = Intent(Intent.ACTION_VIEW, Uri.parse("bgfcuk://deeplink?$query"))

    // 딥링크 --------------------------------------------------------------------------------------

    @Test
    fun schemeRoutesToIntroOrRunningMainWithDataAndIsIntro() {
        // The extra k=v is there to prove that extras, not only the data URI, are forwarded.
        val link = deepLink("viewType=1&viewUrl=event").putExtra("k", "v")
        // With no running task, SchemeActivity forwards to IntroActivity with isIntro=true, the
        // same data, the extras and FLAG_ACTIVITY_NEW_TASK, then finishes itself.
        val first = Robolectric.buildActivity(SchemeActivity::class.java, link).setup().get()
        val toIntro = shadowOf(first).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, toIntro.component?.className)
        assertTrue(toIntro.getBooleanExtra("isIntro", false))
        assertEquals(link.data, toIntro.data)
        assertEquals("v", toIntro.getStringExtra("k"))
        assertTrue(toIntro.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(first.isFinishing)

        // A fake running task whose base activity is CuMainWebActivity makes SchemeActivity treat
        // the app as already open and start the main screen directly.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            baseActivity = ComponentName(context, CuMainWebActivity::class.java)
        }))
        val second = Robolectric.buildActivity(SchemeActivity::class.java, link).setup().get()
        assertEquals(CuMainWebActivity::class.java.name, shadowOf(second).nextStartedActivity.component?.className)
    }

    @Test
    fun viewTypeOneLoadsWebPathAndResetsBadge() {
        val main = startMain()
        // newIntent delivers the link to the resumed activity the way onNewIntent would for a
        // running screen.
        main.newIntent(deepLink("viewType=1&viewUrl=event/list"))
        assertEquals("http://localhost:18080/event/list", shadowOf(webView(main)).lastLoadedUrl)
        // last{} takes the newest badge broadcast, and the -1 default lets the assertion tell a
        // missing extra apart from a real reset to 0.
        val badge = shadowOf(RuntimeEnvironment.getApplication())
            .broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(0, badge.getIntExtra("badge_count", -1))

        // 외부 주소는 열지 않는다
        main.newIntent(deepLink("viewType=1&viewUrl=http://other.example/x"))
        // An absolute external viewUrl is ignored: lastLoadedUrl still holds the earlier page,
        // which is how the test sees that nothing new was loaded.
        assertEquals("http://localhost:18080/event/list", shadowOf(webView(main)).lastLoadedUrl)
    }

    @Test
    fun viewTypeTwoQrCallsPageQrcode() {
        val main = startMain()
        // action=widgetQr maps to the argument 'w'; without an action the argument is 'n'.
        main.newIntent(deepLink("viewType=2&viewName=qr&action=widgetQr"))
        assertEquals("app.qrcode('w')", shadowOf(webView(main)).lastEvaluatedJavascript)
        main.newIntent(deepLink("viewType=2&viewName=qr"))
        assertEquals("app.qrcode('n')", shadowOf(webView(main)).lastEvaluatedJavascript)
    }

    @Test
    fun loginRequestHandsTokenToSelfPaymentApp() {
        val main = startMain()
        val request = Intent(Intent.ACTION_VIEW, Uri.parse("bgfcuk://introactivity/cuLoginRequest?from=bgfselfpayment"))

        // No buyself token is stored yet, so the request only shows the not-logged-in toast and
        // starts nothing.
        main.newIntent(request)
        assertEquals(context.getString(R.string.toast_not_login_message), ShadowToast.getTextOfLatestToast())

        // Registering a launcher activity for the self-payment package makes the package manager
        // report that app as installed.
        val pm = shadowOf(context.packageManager)
        val target = ComponentName("com.bgf.and.selfpayment", "com.bgf.and.selfpayment.Main")
        pm.addActivityIfNotPresent(target)
        pm.addIntentFilterForActivity(target, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        PrefStore.getInstance().setBuyselfToken("TKN1")
        main.newIntent(request)
        // The 1.5 s idle lets the confirmation dialog be posted before its OK button is clicked.
        idle(1500)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_ok).performClick()

        val started = shadowOf(main.get()).nextStartedActivity
        assertEquals("com.bgf.and.selfpayment", started.component?.packageName)
        // The reply link goes back on the self-payment app's own scheme and carries the stored
        // token TKN1 in its token parameter.
        assertEquals("bgfselfpayment://introactivity/cuLoginCompleted?from=bgfcuk&token=TKN1", started.dataString)
    }

    @Test
    fun entryWithoutIsIntroExits() {
        // Without the isIntro extra the main screen shows the verify-start toast and finishes
        // instead of loading.
        val main = startMain(Intent(context, CuMainWebActivity::class.java))
        assertEquals(context.getString(R.string.common_app_verify_start_text), ShadowToast.getTextOfLatestToast())
        assertTrue(main.get().isFinishing)
    }

    // 결제 코드 복귀 --------------------------------------------------------------------------------------

    private fun otcReturn(query: String) = Intent(Intent.ACTION_VIEW, Uri.parse("bgfcuk://response/otc?$query"))

    @Test
    fun paymentReturnsReachTheStoredCallback() {
        val main = startMain()
        val bridge = bridge(main)

        // Each bridge call stores the page's callback name; a later return intent calls that
        // function with the result as one JSON string argument.
        bridge.getNaverPayTxId("""{"otc":"o1","callback":"onNaverPay"}""")
        // The txId TX9 from the return query comes back wrapped as {"txId":"TX9"}.
        main.newIntent(otcReturn("from=naverpay&txId=TX9"))
        assertEquals("""onNaverPay("{\"txId\":\"TX9\"}")""", shadowOf(webView(main)).lastEvaluatedJavascript)

        // This kind of return echoes the type given to getSimplePayOtc together with the otc from
        // the query, e.g. type payco with otc P123.
        bridge.getSimplePayOtc("""{"type":"payco","callback":"onOtc"}""")
        main.newIntent(otcReturn("from=payco&otc=P123"))
        assertEquals("""onOtc("{\"type\":\"payco\",\"otc\":\"P123\"}")""", shadowOf(webView(main)).lastEvaluatedJavascript)

        // The plain code 1234567890 is encrypted with AES/CBC/PKCS5Padding and Base64-encoded, so
        // the assertion only passes if the activity decrypts the otc parameter.
        val key = SecretKeySpec("YOUR_32_BYTE_AES_KEY_PLACEHOLDER".toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(ByteArray(16))) }
        val encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("1234567890".toByteArray()))
        // URLEncoder escapes the +, / and = that Base64 can produce, so the value reaches the
        // activity unchanged.
        main.newIntent(otcReturn("from=ispmobile&otc=" + URLEncoder.encode(encrypted, "UTF-8")))
        // The callback is still the one stored by the last getSimplePayOtc call, since no new
        // bridge call was made.
        assertEquals("""onOtc("{\"type\":\"ispmobile\",\"otc\":\"1234567890\"}")""", shadowOf(webView(main)).lastEvaluatedJavascript)
    }

    // 헤더와 닫기 URL --------------------------------------------------------------------------------------

    @Test
    fun headerFromPageShowsTitleAndCloseLoadsCloseUrl() {
        val main = startMain()
        val header = main.get().findViewById<View>(R.id.gnb_header)
        // showHeader takes the title and a close URL as JSON; the 600 ms idle lets the posted
        // header work finish before its visibility is checked.
        bridge(main).showHeader("""{"title":"이벤트","url":"http://localhost:18080/close"}""")
        idle(600)
        assertEquals(View.VISIBLE, header.visibility)
        assertEquals("이벤트", main.get().findViewById<TextView>(R.id.txt_title).text.toString())

        // Tapping back while a close URL is stored loads that URL and hides the header.
        main.get().findViewById<View>(R.id.btn_back).performClick()
        idle(900)
        assertEquals("http://localhost:18080/close", shadowOf(webView(main)).lastLoadedUrl)
        assertEquals(View.GONE, header.visibility)

        bridge(main).showHeader("""{"title":"쿠폰","url":"http://localhost:18080/close2"}""")
        idle(600)
        // hideHeader with an empty JSON object hides the header as well.
        bridge(main).hideHeader("{}")
        idle(900)
        assertEquals(View.GONE, header.visibility)
    }

    @Test
    fun backWithCloseUrlLoadsItThenGoesBack() {
        val main = startMain()
        val web = shadowOf(webView(main))
        // Two history entries give the WebView a page to go back to, so goBack has something to
        // do.
        web.pushEntryToHistory("http://localhost:18080/")
        web.pushEntryToHistory("http://localhost:18080/event")
        bridge(main).showHeader("""{"title":"이벤트","url":"http://localhost:18080/close"}""")
        idle(600)
        // The first back press loads the stored close URL instead of stepping back in history.
        main.get().onBackPressed()
        assertEquals("http://localhost:18080/close", web.lastLoadedUrl)
        idle(900)

        // 닫기 URL 이 비면 웹 뒤로가기
        main.get().onBackPressed()
        // A count of 1 shows that only the second press went back in the WebView, and the activity
        // stays open.
        assertEquals(1, web.goBackInvocations)
        assertFalse(main.get().isFinishing)
    }

    // 서브 웹 화면 --------------------------------------------------------------------------------------

    private fun sub(vararg extras: Pair<String, String>): CuSubWebActivity {
        // Each pair becomes a string extra; an empty value such as title="" still puts the key in
        // the intent.
        val intent = Intent(context, CuSubWebActivity::class.java)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        return Robolectric.buildActivity(CuSubWebActivity::class.java, intent).setup().get()
    }

    @Test
    fun subScreenLoadsUrlWithTitleAndCloseFinishes() {
        // With a url extra the sub screen loads it as given, shows the header with the title, and
        // the close button finishes the screen.
        val screen = sub("url" to "http://localhost:18080/wine?scan_cd=1", "title" to "와인상세")
        val web = screen.findViewById<WebView>(R.id.web_view)
        assertEquals("http://localhost:18080/wine?scan_cd=1", shadowOf(web).lastLoadedUrl)
        assertEquals("와인상세", screen.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.gnb_header).visibility)
        screen.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun subScreenLoadsDataOnlyAndHidesEmptyTitle() {
        // With only data, the HTML goes through loadDataWithBaseURL and loadUrl is never called,
        // while an empty title hides the header.
        val screen = sub("data" to "<p>안내</p>", "title" to "")
        val web = shadowOf(screen.findViewById<WebView>(R.id.web_view))
        assertEquals("<p>안내</p>", web.lastLoadDataWithBaseURL.data)
        assertNull(web.lastLoadedUrl)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.gnb_header).visibility)
    }
}
