/*
 * Runs the code scan, door unlock, wine barcode and wine label screens end to end. Each test puts
 * a generated bitmap in CameraScene.picture, launches the activity, and waits until it finishes or
 * starts its next screen. Lookups go to the server that AppServer.start() brings up once for the
 * class; a test may call AppServer.stop() to make requests fail, and tearDown restarts the server
 * and clears the picture so no test depends on another. setUp grants the camera and stores the
 * customer id and tokens the screens use. runUntil advances both wall-clock time and the main
 * looper, so results coming from other threads can land.
 */
package com.ixvatix.membership.view.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.camera.core.CameraScene

import app.util.PrefStore
import appserver.AppServer
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.ixvatix.membership.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The camera screens, each shown a picture drawn with ZXing for the run, through the REST stand-in to the result.
 */
@RunWith(RobolectricTestRunner::class)
class CameraScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    companion object {
        // Starts the server once for the whole class, before any test.
        @BeforeClass
        @JvmStatic
        fun startServer() = AppServer.start()
    }

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        PrefStore.getInstance().apply {
            setCustId("1000000001")
            setAuthToken("auth-token")
            setBuyselfToken("buyself-token")
        }
    }

    @After
    fun tearDown() {
        // Clearing the picture and starting the server again undoes a test's picture and any
        // AppServer.stop(), so test order doesn't matter.
        CameraScene.picture = null
        AppServer.start()
    }

    // ---- pictures before the lens ----

    private fun bitmapOf(matrix: BitMatrix, background: Int = -1): Bitmap {
        // Pixel i lies at column i % width and row i / width, filled row by row to match setPixels
        // with stride width; at width 400, i = 401 is column 1 of row 1. Set modules become opaque
        // black and the rest the background, which defaults to -1, opaque white.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix[i % matrix.width, i / matrix.width]) 0xff000000.toInt() else background
        }
        return Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, matrix.width, 0, 0, matrix.width, matrix.height)
        }
    }

    private fun qr(text: String) = bitmapOf(MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400))

    /**
     * ZXing checks the check digit of a 13-digit EAN-13 code and throws if it is wrong, so only
     * valid codes may be passed.
     */
    private fun ean13(code: String) = bitmapOf(MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 480, 200))

    /** A cream wine label, with the label's code printed on it when one is given. */
    private fun label(code: String?): Bitmap {
        // The label is 600 wide and 800 tall; a given code is drawn as a 300 by 300 QR at x 150 to
        // 449 and y 400 to 699, centred across and filling the lower half from the middle down.
        val matrix = BitMatrix(600, 800)
        if (code != null) {
            val printed = MultiFormatWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300)
            for (x in 0 until 300) for (y in 0 until 300) if (printed[x, y]) matrix.set(150 + x, 400 + y)
        }
        return bitmapOf(matrix, background = 0xfff3e9d2.toInt())
    }

    // ---- running ----

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun runUntil(done: () -> Boolean) {
        // The 15-second limit is wall-clock time; each pass advances the main looper by 50 ms and
        // sleeps 10 ms so other threads can deliver, and check throws "timed out" once the limit
        // passes.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }

    private fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /** The next screen the activity starts, waiting for the camera, the scanner and the server. */
    private fun nextScreen(activity: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue, so it is kept in next
        // the first time it comes back non-null.
        runUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun denyCamera(activity: Activity) {
        // Answers the activity's own last permission request with a denial, reusing its request
        // code and permission list as the system would after a refusal.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        idle()
    }

    private fun webViewOf(activity: Activity): WebView = activity.findViewById(R.id.web_view)

    // ---- code scan ----

    @Test
    fun codeScan_returnsTheFirstCodeRead() {
        CameraScene.picture = qr("WALLET-2024-0001")
        val activity = launch(BarcodeQrScanActivity::class.java)
        runUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("WALLET-2024-0001", shadowOf(activity).resultIntent.getStringExtra("code"))
    }

    @Test
    fun codeScan_closeAndBackCancel() {
        // Closing with the button and closing with back must both cancel with no result.
        val closed = launch(BarcodeQrScanActivity::class.java)
        closed.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(closed.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)

        val backed = launch(BarcodeQrScanActivity::class.java)
        backed.onBackPressed()
        assertTrue(backed.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).resultCode)
    }

    @Test
    fun codeScan_cameraDenied_showsDeniedLayoutToastAndMessage() {
        // Revoking the camera permission granted in setUp makes the activity ask for it, and
        // denyCamera then refuses that request.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        CameraScene.picture = qr("WALLET-2024-0001")
        val activity = launch(BarcodeQrScanActivity::class.java)
        denyCamera(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.permission_denied_layout).visibility)
        assertEquals(app.getString(R.string.toast_permission_not_camera), ShadowToast.getTextOfLatestToast())
        assertEquals(
            app.getString(R.string.common_permission_not_camera),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        )
        // After one more idle the screen must still be open, showing the denied layout instead of
        // closing.
        idle()
        assertTrue(!activity.isFinishing)
    }

    // ---- door unlock ----

    private fun scanDoor(code: String): Intent {
        CameraScene.picture = qr(code)
        // The name extra must reach the success or fail screen as user_name or name.
        val door = launch(DoorQrActivity::class.java, Intent().putExtra("name", "홍길동"))
        val next = nextScreen(door)
        assertTrue(door.isFinishing)
        return next
    }

    private fun shownOnPage(success: DoorSuccessActivity): String? {
        val webView = webViewOf(success)
        // Firing onPageFinished by hand runs the activity's page-ready step; the last URL it loads
        // is then a javascript: call carrying the user and store.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun doorQr_unlocks_andShowsUserAndStore() {
        val next = scanDoor("cubuyself_12345ABC")
        assertEquals(DoorSuccessActivity::class.java.name, next.component?.className)
        assertEquals("CU역삼점", next.getStringExtra("store_name"))
        // user_name is copied from the name extra, and store_name comes from the store lookup.
        assertEquals("홍길동", next.getStringExtra("user_name"))

        val success = launch(DoorSuccessActivity::class.java, next)
        assertEquals("javascript:setUserStore(\"홍길동\", \"CU역삼점\")", shownOnPage(success))
    }

    @Test
    fun doorSuccess_prefixesCUAndRefusesAMissingName() {
        val success = launch(
            DoorSuccessActivity::class.java, Intent().putExtra("store_name", "강남대로점").putExtra("user_name", "홍길동")
        )
        // A store name without the prefix gets it added before setUserStore is called; an empty
        // user_name instead finishes the screen with the invalid-request toast.
        assertEquals("javascript:setUserStore(\"홍길동\", \"CU강남대로점\")", shownOnPage(success))

        val invalid = launch(DoorSuccessActivity::class.java, Intent().putExtra("store_name", "강남대로점").putExtra("user_name", ""))
        assertTrue(invalid.isFinishing)
        assertEquals(app.getString(R.string.common_invalid_request), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun doorQr_unknownStore_failsAndRetryScansAgainForTheSameUser() {
        // An unknown store code ends on the fail screen, whose okConfirm reopens the scan screen
        // with the same name and closes itself.
        val next = scanDoor("cubuyself_99999ABC")
        assertEquals(DoorFailActivity::class.java.name, next.component?.className)

        val fail = launch(DoorFailActivity::class.java, next)
        val js = shadowOf(webViewOf(fail)).getJavascriptInterface("CuDoorFailJs") as DoorFailActivity.DoorFailJsInterface
        js.okConfirm()
        idle()
        val retry = shadowOf(fail).nextStartedActivity
        assertEquals(DoorQrActivity::class.java.name, retry.component?.className)
        assertEquals("홍길동", retry.getStringExtra("name"))
        assertTrue(fail.isFinishing)
    }

    @Test
    fun doorQr_transportError_fails() {
        // With the server stopped the request fails, and the scan ends on the same fail screen as
        // an unknown store.
        AppServer.stop()
        val next = scanDoor("cubuyself_12345ABC")
        assertEquals(DoorFailActivity::class.java.name, next.component?.className)
    }

    // ---- wine barcode ----

    private fun assertWineDetail(next: Intent, url: String) {
        assertEquals(CuSubWebActivity::class.java.name, next.component?.className)
        assertEquals(url, next.getStringExtra("url"))
        assertEquals("와인상세", next.getStringExtra("title"))
    }

    @Test
    fun wineBarcode_opensTheWineDetailPage() {
        CameraScene.picture = ean13("8801234567893")
        val scan = launch(WineBarcodeActivity::class.java)
        // The detail URL carries the scanned code, the price, the event message percent-encoded so
        // a plus sign becomes %2B, and the stored customer id.
        assertWineDetail(
            nextScreen(scan),
            "https://www.partner.example/shop?scan_cd=8801234567893&sale_price=19900&event_msg=1%2B1&cust_id=1000000001"
        )
        assertTrue(scan.isFinishing)
    }

    @Test
    fun wineBarcode_unknownItemOrTransportError_opensFailScreen() {
        // First an item the server doesn't know, then a known item with the server stopped; both
        // must open the fail screen.
        CameraScene.picture = ean13("4006381333931")
        assertEquals(WineBarcodeFailActivity::class.java.name, nextScreen(launch(WineBarcodeActivity::class.java)).component?.className)

        AppServer.stop()
        CameraScene.picture = ean13("8801234567893")
        assertEquals(WineBarcodeFailActivity::class.java.name, nextScreen(launch(WineBarcodeActivity::class.java)).component?.className)
    }

    @Test
    fun wineBarcode_notLoggedIn_showsToastAndSendsNothing() {
        // An empty customer id counts as logged out; after the toast, twenty 50 ms idles give any
        // stray request time to start a screen, and none may start.
        PrefStore.getInstance().setCustId("")
        CameraScene.picture = ean13("8801234567893")
        val scan = launch(WineBarcodeActivity::class.java)
        runUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.toast_not_login_message), ShadowToast.getTextOfLatestToast())
        repeat(20) { idle() }
        assertNull(shadowOf(scan).nextStartedActivity)
        assertTrue(scan.isFinishing)
    }

    // ---- wine label ----

    private fun captureLabel(picture: Bitmap?): WineLabelActivity {
        CameraScene.picture = picture
        val activity = launch(WineLabelActivity::class.java)
        // One idle before pressing capture lets the screen settle; a null picture makes the
        // capture itself fail.
        idle()
        activity.findViewById<View>(R.id.btn_capture).performClick()
        return activity
    }

    @Test
    fun wineLabel_labelSoldInStore_looksUpTheItemAndOpensItsPage() {
        val activity = captureLabel(label("WG-1001"))
        // A label whose code maps to an item sold in the store opens the same detail URL shape as
        // a barcode scan of that item.
        assertWineDetail(
            nextScreen(activity),
            "https://www.winegraph.co.kr/cu?scan_cd=8801234567893&sale_price=19900&event_msg=1%2B1&cust_id=1000000001"
        )
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wineLabel_labelNotInStore_opensTheWinePage() {
        // A label known only as a wine opens the wine page with wine id and vintage instead of the
        // item page.
        assertWineDetail(
            nextScreen(captureLabel(label("WG-2002"))),
            "https://www.winegraph.co.kr/wine?wine_id=2002&vintage=2018&cust_id=1000000001"
        )
    }

    @Test
    fun wineLabel_nothingFound_failScreenOpensBarcodeSearch() {
        // With no code printed the label finds nothing, and the fail screen's searchWine bridge
        // call opens the barcode scan screen.
        val next = nextScreen(captureLabel(label(null)))
        assertEquals(WineLabelFailActivity::class.java.name, next.component?.className)

        val fail = launch(WineLabelFailActivity::class.java, next)
        (shadowOf(webViewOf(fail)).getJavascriptInterface("CuWineFailJs") as WineLabelFailActivity.JsBridge).searchWine()
        idle()
        assertEquals(WineBarcodeActivity::class.java.name, shadowOf(fail).nextStartedActivity.component?.className)
    }

    @Test
    fun wineLabel_wineWithoutVintage_opensFailScreen() {
        // Adds label WG-3003 to the server with a null middle value; capturing it must end on the
        // fail screen.
        AppServer.labels["WG-3003"] = Triple("3003", null, "")
        assertEquals(WineLabelFailActivity::class.java.name, nextScreen(captureLabel(label("WG-3003"))).component?.className)
    }

    @Test
    fun wineLabel_transportError_opensFailScreen() {
        AppServer.stop()
        assertEquals(WineLabelFailActivity::class.java.name, nextScreen(captureLabel(label("WG-2002"))).component?.className)
    }

    @Test
    fun wineLabel_captureFails_hidesTheFrozenFrameAndStays() {
        val activity = captureLabel(null)
        // Ten idles give the failed capture time to settle; the frozen frame must be hidden and
        // the screen stays open without starting another.
        repeat(10) { idle() }
        assertNotEquals(View.VISIBLE, activity.findViewById<View>(R.id.preview_capture).visibility)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(!activity.isFinishing)
    }
}
