/*
 * Robolectric tests call CuJsBridge methods on a CuSubWebActivity page and check the Tmoney card
 * flow and the TNK offerwall. The Tmoney app is faked by installing its package and binding its
 * AIDL intent to a local stub. Its replies come back through another thread, so awaitUi alternates
 * main-looper idling with short sleeps. Results are read from the WebView's last evaluated
 * JavaScript, the latest dialog's texts, the started activities and TnkSession.
 */
package app.util

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.os.RemoteException
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvatix.membership.R
import com.ixvatix.membership.common.CuJsBridge
import com.ixvatix.membership.view.activity.CuSubWebActivity
import com.tnkfactory.ad.TnkSession
import com.tnkfactory.offerrer.scene.TnkEmbedActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tmoney.TmoneyAppService
import tmoney.TmoneyCallback
import tmoney.TmoneyService

@RunWith(RobolectricTestRunner::class)
class TmoneyAndOfferwallTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: CuSubWebActivity
    private lateinit var webView: WebView
    private lateinit var bridge: CuJsBridge

    @Before
    fun openPage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE)
        activity = Robolectric.buildActivity(
            CuSubWebActivity::class.java,
            Intent(app, CuSubWebActivity::class.java).putExtra("data", "<html></html>")
        ).setup().get()
        // getWebView() must return a WebView here, or the !! throws before any test step runs.
        webView = activity.getWebView()!!
        bridge = shadowOf(webView).getJavascriptInterface(CuJsBridge.BRIDGE_NAME) as CuJsBridge
    }

    /** 티머니 앱 설치: 패키지와 그 앱의 AIDL 서비스 */
    private fun installTmoney(service: TmoneyService.TmoneyServiceStub) {
        // The two steps are separate. The first makes the package visible to the package manager,
        // and the second routes a bindService for the AIDL action to the given stub.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.lgt.tmoney" })
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.tmoney.action.TMONEY_AIDL_SERVICE").setPackage("com.lgt.tmoney"),
            ComponentName("com.lgt.tmoney", "com.lgt.tmoney.TmoneyService"),
            service
        )
    }

    /** 티머니 응답은 별도 스레드를 거쳐 UI 스레드로 온다 */
    private fun awaitUi(done: () -> Boolean) {
        // Runs up to 200 rounds of idle, check and a 10 ms sleep. It returns silently on timeout
        // and leaves the failure to the assertions that follow.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * Walks the views depth-first. Buttons count too, because Button extends TextView, and other
     * views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * window!! fails the test if the latest dialog has no window.
     */
    private fun latestDialogTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun tmoneyCardIssuedWhenMembershipHasOtherPrefixAndSentToPage() {
        val tmoney = TmoneyAppService("00", "1010123412341234", 5000, "2020000000000001", "10191690")
        installTmoney(tmoney)

        bridge.getCuPlusTmoney("{\"callback\":\"cardCb\"}")
        // Waits until the callback named in the request has been evaluated on the page.
        awaitUi { shadowOf(webView).lastEvaluatedJavascript?.startsWith("cardCb") == true }

        assertEquals("1019169000000001", tmoney.membershipCardId)
        // The payload is wrapped with JSONObject.quote, so cardCb receives the card JSON as a
        // single JavaScript string literal.
        assertEquals("cardCb(" + JSONObject.quote("{\"card\":\"1019169000000001\"}") + ")",
            shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun tmoneyMissingAsksToInstallAndFailedCardStatusAlerts() {
        bridge.getCuPlusTmoney("{\"callback\":\"cardCb\"}")
        // With no Tmoney package installed, draining the looper is enough to show the install
        // prompt.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(latestDialogTexts().contains(activity.getString(R.string.string_tmoney_link)))

        installTmoney(TmoneyAppService("01", "", 0, null, "10191690"))
        bridge.getCuPlusTmoney("{\"callback\":\"cardCb\"}")
        // The expected text is the alert template formatted with this status message.
        val alert = activity.getString(R.string.string_tmoney_alert_message, "등록된 교통카드가 없습니다.")
        awaitUi { latestDialogTexts().contains(alert) }

        assertTrue(latestDialogTexts().contains(alert))
        // No JavaScript ran anywhere in this test, so neither path called the page callback.
        assertNull(shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun tmoneyServiceFailingARequestClosesTheLoadingAndAlerts() {
        installTmoney(object : TmoneyService.TmoneyServiceStub() {
            override fun registerCallback(callback: TmoneyCallback?) = true
            override fun unregisterCallback(callback: TmoneyCallback?) {}
            // Every request throws, as if the remote service had died.
            override fun request(bundle: Bundle) = throw RemoteException("service died")
        })
        bridge.getCuPlusTmoney("{\"callback\":\"cardCb\"}")
        val disabled = activity.getString(R.string.string_tmoney_service_disable)
        awaitUi { latestDialogTexts().contains(disabled) }

        assertTrue(latestDialogTexts().contains(disabled))
        // Dialogs that are not AlertDialogs are treated as the loading indicator. At least one
        // must have been shown, and none may still be showing.
        val loading = ShadowDialog.getShownDialogs().filterNot { it is AlertDialog }
        assertTrue(loading.isNotEmpty() && loading.none { it.isShowing })
    }

    @Test
    fun offerwallNeedsCustomerIdThenShowsAppHeaderAndToolbarAndCloses() {
        // With an empty customer id, the offerwall does not open and no activity is started.
        PrefStore.getInstance().setCustId("")
        bridge.showTnkAd("{}")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)

        PrefStore.getInstance().setCustId("C0001")
        bridge.showTnkAd("{}")
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TnkEmbedActivity::class.java.name, started.component!!.className)

        // Launches the offerwall with the exact intent the bridge started.
        val offerwall = Robolectric.buildActivity(TnkEmbedActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val category = offerwall.findViewById<RecyclerView>(R.id.com_tnk_off_category)
        assertTrue(category.layoutManager is GridLayoutManager)
        // The offerwall title text is found inside binding.contents, the container that
        // ActivityTnkEmbedBinding exposes.
        assertTrue(texts(offerwall.binding.contents).contains(offerwall.getString(R.string.tnk_offerwall_title)))

        // The header's close button finishes the screen.
        offerwall.findViewById<View>(R.id.com_tnk_off_header_close).performClick()
        assertTrue(offerwall.isFinishing)
    }

    @Test
    fun tnkActionCompletedReportsTheAction() {
        bridge.setTnkActionCompleted("{\"action\":\"join_event\"}")
        shadowOf(Looper.getMainLooper()).idle()

        // Only the last recorded action is checked, so any earlier entries in the list do not
        // matter.
        assertEquals("join_event", TnkSession.completedActions.last())
    }
}
