/*
 * Covers the start path: IntroActivity choosing between the offline screen, a rooting dialog and
 * the main screen, then NetworkFailActivity, then the start of CuMainWebActivity.
 * NetworkFailActivity shows the stored card and retries only when connected. CuMainWebActivity's
 * start depends on the app-info reply. Network state is switched by setting the shadow
 * ConnectivityManager's capabilities for the active network to null or back to the captured online
 * value. Tests replace AppServer.appInfo["android"] to trigger notices or update dialogs, and
 * tearDown puts the default entry back. Replies arrive on real threads, so runUntil alternates
 * main-looper idling with real sleeps until a condition holds or 10 s pass.
 */
package com.ixvatix.membership.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import app.util.PrefStore
import appserver.AppServer
import com.ixvatix.membership.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * 시작(인트로), 오프라인 화면, 메인 화면 시작 (앱 서버 대역: AppServer, 대기열 대역: Netfunnel)
 */
@RunWith(RobolectricTestRunner::class)
class StartAndMainTest {

    /**
     * The Robolectric application, shared by intents, the ConnectivityManager lookup and resource
     * strings.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Tests never mutate this map: defaultInfo + mapOf(...) builds a new one, so storing
     * defaultInfo again in tearDown restores the original reply.
     */
    private val defaultInfo = AppServer.appInfo.getValue("android")

    @Before
    fun setUp() {
        // AppServer.start() runs before each test so every test gets the app-info reply.
        AppServer.start()
        // PrefStore 는 프로세스에 하나: 테스트마다 새 앱의 저장소를 읽게 한다
        PrefStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // Without this, an update or notice entry from one test would change how later tests
        // start.
        AppServer.appInfo["android"] = defaultInfo
    }

    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Captured once when the test instance is built, while the shadow still reports a connected
     * network; setOnline restores exactly these capabilities.
     */
    private val onlineCaps = cm.getNetworkCapabilities(cm.activeNetwork)

    /**
     * Null capabilities for the active network are what the app reads as offline in these tests.
     */
    private fun setOffline() = shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)

    private fun setOnline() = shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, onlineCaps)

    /** 메인 스레드를 돌리며 조건이 될 때까지 (HTTP 응답은 실제 스레드에서 온다) */
    private fun runUntil(condition: () -> Boolean) {
        // The 10 s limit is wall time; on timeout the loop just returns and the assertion after it
        // reports the failure.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * The isIntro extra is required, because the main screen exits without it.
     */
    private fun buildMain() = Robolectric.buildActivity(
        CuMainWebActivity::class.java, Intent(context, CuMainWebActivity::class.java).putExtra("isIntro", true)
    ).setup()

    private fun startMain(): CuMainWebActivity = buildMain().get()

    /**
     * Stays null until the activity calls loadUrl, which is what the waits below test for.
     */
    private fun loadedUrl(activity: Activity): String? =
        shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    // 시작(인트로) --------------------------------------------------------------------------------------

    @Test
    fun launcherOpensMainScreenWithIsIntroAndPassesDataOn() {
        val data = Uri.parse("bgfcuk://deeplink?viewType=1&viewUrl=event")
        // The deep-link data and the msgId extra both check that the intro forwards what it
        // received to the main screen.
        val launch = Intent(Intent.ACTION_MAIN).setData(data).putExtra("msgId", "m1")
        val controller = Robolectric.buildActivity(IntroActivity::class.java, launch).setup()
        val intro = controller.get()

        val next = shadowOf(intro).nextStartedActivity
        assertEquals(CuMainWebActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("isIntro", false))
        assertEquals(data, next.data)
        assertEquals("m1", next.getStringExtra("msgId"))
        assertTrue(intro.isFinishing)
        // 시스템이 끝난 인트로를 없애도 죽지 않는다
        controller.destroy()
    }

    @Test
    fun offlineLaunchOpensOfflineScreenAndContinuesAfterItsOk() {
        // Going offline before setup means the intro's first network check already fails.
        setOffline()
        val controller = Robolectric.buildActivity(IntroActivity::class.java).setup()
        val intro = controller.get()

        // Offline, the intro starts NetworkFailActivity for a result and stays open to receive it.
        val forResult = shadowOf(intro).nextStartedActivityForResult
        assertEquals(NetworkFailActivity::class.java.name, forResult.intent.component?.className)
        assertFalse(intro.isFinishing)

        setOnline()
        // Delivering RESULT_OK after going back online makes the intro continue to the main
        // screen.
        shadowOf(intro).receiveResult(forResult.intent, Activity.RESULT_OK, null)
        assertEquals(CuMainWebActivity::class.java.name, shadowOf(intro).nextStartedActivity.component?.className)
    }

    @Test
    fun rootedDeviceShowsDialogWhoseOkExits() {
        // Build tags of test-keys make the intro show the rooting dialog and start no activity at
        // all.
        ShadowBuild.setTags("test-keys")
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()

        assertNull(shadowOf(intro).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<android.widget.TextView>(R.id.dialog_message)
        assertEquals(intro.getString(R.string.common_app_install_rooting_text), message.text.toString())
        // The cancel button is hidden, so OK, which exits, is the only way out.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.dialog_cancel).visibility)

        dialog.findViewById<View>(R.id.dialog_ok).performClick()
        assertTrue(intro.isFinishing)
        assertNull(shadowOf(intro).nextStartedActivity)
    }

    // 오프라인 화면 --------------------------------------------------------------------------------------

    @Test
    fun offlineScreenShowsCardAndRetriesOnlyWhenConnected() {
        // A 16-digit card number is shown in four blocks of four separated by two spaces:
        // 1234567890123456 becomes 1234  5678  9012  3456.
        PrefStore.getInstance().setCardNumber("1234567890123456")
        setOffline()
        val screen = Robolectric.buildActivity(NetworkFailActivity::class.java).setup().get()

        assertEquals("1234  5678  9012  3456", screen.findViewById<android.widget.TextView>(R.id.number_text).text.toString())
        assertNotNull(screen.findViewById<android.widget.ImageView>(R.id.qr_image).drawable)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.info_group).visibility)

        val retry = screen.findViewById<View>(R.id.retry_button)
        // While offline, a retry leaves the screen open even after 1 s of looper time.
        retry.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(screen.isFinishing)

        setOnline()
        // Once online, the same click finishes with RESULT_OK, which is the result the intro waits
        // for.
        retry.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun offlineScreenWithoutCardHidesCardInfo() {
        // setUp reset PrefStore, so no card number is stored and the card group is hidden.
        val screen = Robolectric.buildActivity(NetworkFailActivity::class.java).setup().get()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.info_group).visibility)
    }

    // 메인 화면 시작 --------------------------------------------------------------------------------------

    @Test
    fun queueSuccessLoadsMainUrlThenOpensTutorialAndPermissionScreensOnce() {
        // runUntil waits for the first started screen, and the further 3 s lets the other delayed
        // screen start too.
        val main = startMain()
        runUntil { shadowOf(main).peekNextStartedActivity() != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertEquals("http://localhost:18080/", loadedUrl(main))
        assertEquals(View.GONE, main.findViewById<View>(R.id.layout_splash).visibility)
        // generateSequence drains nextStartedActivity until it returns null; the set ignores in
        // which order the two screens started.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.mapNotNull { it.component?.className }.toSet()
        assertEquals(setOf(TutorialActivity::class.java.name, PermissionCheckActivity::class.java.name), started)

        // 한 번 본 뒤에는 다시 열지 않는다
        PrefStore.getInstance().setShowTutorial(true)
        // Both flags are set back to true on the same PrefStore instance before the second start.
        PrefStore.getInstance().setShowPermissionInfo(true)
        val again = startMain()
        runUntil { loadedUrl(again) != null && again.findViewById<View>(R.id.layout_splash).visibility == View.GONE }
        // none{} also passes when nothing was started at all.
        assertTrue(generateSequence { shadowOf(again).nextStartedActivity }.none { it.component != null })
    }

    @Test
    fun widgetActionAddsParamToMainUrl() {
        // The action=widgetQr in the launch data becomes param=wqr on the main URL.
        val intent = Intent(context, CuMainWebActivity::class.java).putExtra("isIntro", true)
            .setData(Uri.parse("sampleapp://deeplink?action=widgetQr"))
        val main = Robolectric.buildActivity(CuMainWebActivity::class.java, intent).setup().get()
        runUntil { loadedUrl(main) != null }
        assertEquals("http://localhost:18080/?param=wqr", loadedUrl(main))
    }

    @Test
    fun newerVersionShowsUpdateDialogAndForcedHidesLater() {
        // appVer 5.2.0 triggers the update dialog; modTyp 0 makes it optional, so the later button
        // is visible.
        AppServer.appInfo["android"] = defaultInfo + mapOf("appVer" to "5.2.0", "modTyp" to "0")
        val main = startMain()
        runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.update_button) != null }
        val optional = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, optional.findViewById<View>(R.id.later_button).visibility)

        // 나중에: 메인 화면으로 계속
        optional.findViewById<View>(R.id.later_button).performClick()
        runUntil { main.findViewById<View>(R.id.layout_splash).visibility == View.GONE }
        assertEquals(View.GONE, main.findViewById<View>(R.id.layout_splash).visibility)

        // modTyp 1 makes the update forced, which hides the later button.
        AppServer.appInfo["android"] = defaultInfo + mapOf("appVer" to "5.2.0", "modTyp" to "1")
        // buildMain keeps the controller so the activity can be destroyed later; the wait skips
        // the earlier optional dialog by comparing with it.
        val forced = buildMain()
        runUntil { ShadowDialog.getLatestDialog() != optional && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.update_button) != null }
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.later_button).visibility)

        // 업데이트: 스토어로 보내고 앱을 끝낸다. 시스템이 끝난 메인 화면을 없애도 죽지 않는다
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.update_button).performClick()
        // Tapping update finishes the main screen; destroy() then checks that tearing down a
        // finished activity does not crash.
        assertTrue(forced.get().isFinishing)
        forced.destroy()
    }

    @Test
    fun noticeOpensOfflineScreen() {
        // A notice title and content in the app info send the main screen to NetworkFailActivity
        // for a result instead of loading the web page.
        AppServer.appInfo["android"] = defaultInfo + mapOf("noticeTitle" to "점검", "noticeCnts" to "서버 점검 중")
        val main = startMain()
        runUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        assertEquals(
            NetworkFailActivity::class.java.name,
            shadowOf(main).nextStartedActivityForResult.intent.component?.className
        )
    }
}
