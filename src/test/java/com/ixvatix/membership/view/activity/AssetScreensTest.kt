/*
 * Launches the permission-info and tutorial activities and checks that each loads its bundled HTML
 * page into R.id.web_view and registers a JavaScript bridge whose annotated methods cover every
 * call the page makes. It then invokes a bridge method from a worker thread, the way the page
 * would, and checks that the activity finishes. bridgeOf does the page-side checks and returns the
 * bridge, and callFromPage makes the call and drains the main looper so the finish is visible.
 */
package com.ixvatix.membership.view.activity

import android.app.Activity
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.util.PrefStore
import com.ixvatix.membership.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * 권한 안내·튜토리얼 화면 — 에셋 페이지 로드, 페이지 버튼이 부르는 JS 브릿지로 종료, 한 번만 뜨도록 플래그 저장.
 */
@RunWith(RobolectricTestRunner::class)
class AssetScreensTest {

    /** 페이지가 부르는 `<bridge>.<method>()` 마다 등록된 브릿지에 같은 이름의 @JavascriptInterface 메서드가 있어야 한다. */
    private fun bridgeOf(activity: Activity, page: String, name: String): Any {
        val webView = activity.findViewById<WebView>(R.id.web_view)
        assertEquals("file:///android_asset/$page", shadowOf(webView).lastLoadedUrl)
        val bridge = shadowOf(webView).getJavascriptInterface(name)
        assertNotNull("$name 미등록", bridge)

        val html = activity.assets.open(page).bufferedReader().use { it.readText() }
        // The \b stops a longer identifier that merely ends in the bridge name from matching, so
        // CuPermissionJs.okConfirm( yields okConfirm, and toSet drops repeated calls.
        val calls = Regex("""\b$name\.(\w+)\(""").findAll(html).map { it.groupValues[1] }.toSet()
        // Both pages must call exactly these two methods, no more and no fewer.
        assertEquals(setOf("okConfirm", "btnClose"), calls)
        for (method in calls) {
            // getMethod finds only public methods with no parameters, so a bridge method that
            // takes an argument throws here instead of failing the assert.
            assertTrue("$name.$method", bridge.javaClass.getMethod(method).isAnnotationPresent(JavascriptInterface::class.java))
        }
        return bridge
    }

    private fun callFromPage(bridge: Any, method: String) {
        // WebView는 브릿지를 백그라운드 스레드에서 부른다
        val t = Thread { bridge.javaClass.getMethod(method).invoke(bridge) }
        t.start()
        // join waits for the bridge call to return; idle then runs whatever that call posted to
        // the main thread, such as finishing the activity.
        t.join()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun permissionInfoPageConfirmFinishesWithOkAndIsMarkedShown() {
        val activity = Robolectric.buildActivity(PermissionCheckActivity::class.java).setup().get()
        val bridge = bridgeOf(activity, "native_html/html/app/auth.html", "CuPermissionJs")
        // The shown flag must already be set once the screen is up, before any button is pressed.
        assertTrue(PrefStore.getInstance().isShowPermissionInfo())

        assertFalse(activity.isFinishing)
        callFromPage(bridge, "okConfirm")
        assertTrue(activity.isFinishing)
        // The confirm button on the permission page must finish with RESULT_OK, while the tutorial
        // close only has to finish.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun tutorialPageCloseFinishesAndIsMarkedShown() {
        val activity = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        val bridge = bridgeOf(activity, "native_html/html/app/guide_aos.html", "CuTutorialJs")
        assertTrue(PrefStore.getInstance().isShowTutorial())

        assertFalse(activity.isFinishing)
        callFromPage(bridge, "btnClose")
        assertTrue(activity.isFinishing)
    }
}
