/*
 * Drives the JavaScript bridge registered on the main web screen by calling its methods directly
 * with the JSON a page would send. Each test then checks what the app did: script evaluated back
 * into the WebView, activities started with or without a result, dialogs, toasts, stored
 * preferences and the FingerPushManager.Server record. openMain gives every test a fresh start: it
 * resets the preference singleton and push record, builds CuMainWebActivity, waits out the splash,
 * and clears recorded launches and toasts. Calls go through page, which idles the main looper
 * afterwards, and answers are read from the last evaluated script, so each answer must be checked
 * before the next call. Results of started screens are fed back through result.
 */
package com.ixvatix.membership.common

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.ComponentName
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.util.PrefStore
import com.fingerpush.android.FingerPushManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.ixvatix.membership.R
import com.ixvatix.membership.view.activity.BarcodeQrScanActivity
import com.ixvatix.membership.view.activity.CuContactActivity
import com.ixvatix.membership.view.activity.CuMainWebActivity
import com.ixvatix.membership.view.activity.CuMoneyFamilyContactActivity
import com.ixvatix.membership.view.activity.DoorQrActivity
import com.ixvatix.membership.view.activity.WineLabelActivity
import com.ixvatix.membership.widget.CuWidget2x1
import com.ixvatix.membership.widget.CuWidget4x2
import kr.co.lorsanix.mpas.MAXY
import org.json.JSONObject
import org.json.JSONTokener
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * 웹 페이지의 앱 호출 (PocketCuJS): 페이지가 보내는 JSON 으로 각 호출이 코드대로 끝나는지
 */
@RunWith(RobolectricTestRunner::class)
class CuJsBridgeTest {

    /**
     * This is Robolectric's application; its shadow records granted permissions and sent
     * broadcasts for later assertions.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var main: CuMainWebActivity
    private lateinit var webView: WebView
    /**
     * Set in openMain to the very object the WebView holds under BRIDGE_NAME, so its calls act on
     * this activity.
     */
    private lateinit var bridge: CuJsBridge

    @Before
    fun openMain() {
        // Clears PrefStore's static instance field by reflection so the previous test's object,
        // with its token and flags, is not reused. This must run before any getInstance call
        // below.
        PrefStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // These are written before the activity is built, so they are already stored when setup()
        // runs its startup.
        PrefStore.getInstance().setShowTutorial(true)
        PrefStore.getInstance().setShowPermissionInfo(true)
        PrefStore.getInstance().setShowPostNotiPopup(true)
        // Resets the record so identity, tags and flags checked later reflect only this test's
        // calls.
        FingerPushManager.Server.reset()
        // setup() runs the whole start-up lifecycle at once, with isIntro set to true in the
        // starting intent.
        main = Robolectric.buildActivity(
            CuMainWebActivity::class.java,
            Intent(app, CuMainWebActivity::class.java).putExtra("isIntro", true)
        ).setup().get()
        // 스플래시가 끝날 때까지 (앱 정보 요청의 답은 실제 스레드에서 온다)
        val splash = main.findViewById<View>(R.id.layout_splash)
        // Ten-second cap: if the splash never hides, the loop still ends and the test goes on with
        // the splash showing.
        val end = System.currentTimeMillis() + 10_000
        while (splash.visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            // Advances the main looper clock 100 ms and runs what becomes due; the real sleep
            // gives other threads time to reply.
            idle(100)
            Thread.sleep(20)
        }
        webView = main.findViewById(R.id.web_view)
        // 웹뷰에 등록된 그 브릿지
        bridge = shadowOf(webView).getJavascriptInterface(CuJsBridge.BRIDGE_NAME) as CuJsBridge
        // Drops launches and toasts made during startup, so started() and toast counts see only
        // the test's own calls. loginOnlyScreensToastWithoutLogin depends on the count starting at
        // zero.
        shadowOf(main).clearNextStartedActivities()
        ShadowToast.reset()
    }

    /**
     * With the default 0 the clock does not move; only tasks already due on the main looper run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** 페이지가 PocketCuJS.<call>(json) 을 부른 뒤 메인 스레드 작업까지 */
    private fun page(call: CuJsBridge.() -> Unit) {
        // The bridge method runs on the test thread, as a JavaScript interface call runs off the
        // main thread. idle() then runs what it posted to the main looper.
        bridge.call()
        idle()
    }

    /** 웹 콜백 fn 으로 전달된 값 */
    private fun answer(fn: String): String {
        // Only the last evaluated script is read. It must be fn( … ) with a JSON string literal
        // inside, and JSONTokener undoes the escaping: onAuto("{\"auto_login\":\"Y\"}") gives
        // {"auto_login":"Y"}. A non-string argument fails the cast.
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue("$fn 호출 아님: $script", script != null && script.startsWith("$fn(") && script.endsWith(")"))
        return JSONTokener(script!!.substring(fn.length + 1, script.length - 1)).nextValue() as String
    }

    private fun answerJson(fn: String) = JSONObject(answer(fn))

    /**
     * Takes the next recorded launch off the queue, so each call consumes it; returns null once
     * the queue is empty.
     */
    private fun started(): Intent? = shadowOf(main).nextStartedActivity

    /**
     * This also consumes the launch, and reading intent throws when no activity was started for a
     * result.
     */
    private fun startedForResult(): Intent = shadowOf(main).nextStartedActivityForResult.intent

    /**
     * receiveResult matches the request intent to its request code and calls the activity's
     * onActivityResult; idle() then runs what that posts.
     */
    private fun result(request: Intent, code: Int, data: Intent?) {
        shadowOf(main).receiveResult(request, code, data)
        idle()
    }

    /**
     * Registers a bare PackageInfo with no activities, so package lookups find it but there is
     * nothing to launch.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /**
     * Returns null when there is no dialog, when the latest one is closed, or when it has no
     * dialog_message view. Only the latest dialog is examined.
     */
    private fun dialogText(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.dialog_message)?.text?.toString()

    private fun clickDialog(id: Int) {
        // Uses the latest dialog whether it is showing or not, and throws if that dialog lacks the
        // view with this id.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    /** 권한 요청에 사용자가 거절로 답함 */
    private fun denyRequestedPermissions() {
        // Answers the most recent request with its own request code and permissions, each result
        // -1 (PERMISSION_DENIED), as a system denial would arrive.
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { -1 }
        )
        idle()
    }

    /**
     * The loading dialog is opened directly. A page showLoading must then leave it open, and
     * hideLoading must close that same dialog object.
     */
    @Test
    fun hideLoadingClosesLoadingDialog() {
        main.showLoading()
        val loading = ShadowDialog.getLatestDialog()
        page { showLoading("") }
        assertTrue(loading.isShowing)
        page { hideLoading("") }
        assertFalse(loading.isShowing)
    }

    @Test
    fun loginStoresSessionRefreshesWidgetsAndRegistersPushIdentity() {
        // Cleared first so the final isInfoSent check proves that login set it.
        MAXY.getInstance().setInfoSent(false)
        page {
            // auto_login is a lowercase y here, and isAutoLogin is still expected to be true.
            login("""{"auth_token":"tok1","buyself_token":"bs1","card_number":"1234567890","cust_id":"cust01","auto_login":"y"}""")
        }
        val prefs = PrefStore.getInstance()
        assertEquals("tok1", prefs.getAuthToken())
        assertEquals("bs1", prefs.getBuyselfToken())
        assertEquals("1234567890", prefs.getCardNumber())
        assertEquals("cust01", prefs.getCustId())
        assertTrue(prefs.isAutoLogin())
        // broadcastIntents holds every broadcast since startup. Only the widget updates are kept,
        // and both widget provider classes must be among their targets.
        val updated = shadowOf(app).broadcastIntents
            .filter { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }.map { it.component?.className }
        assertTrue(updated.containsAll(listOf(CuWidget4x2::class.java.name, CuWidget2x1::class.java.name)))
        assertEquals("cust01", FingerPushManager.Server.identity)
        assertTrue(FingerPushManager.Server.pushAlive)
        assertTrue(MAXY.isInfoSent())
    }

    @Test
    fun autoLoginIsWrittenAndReadBack() {
        page { setAutoLogin("""{"auto_login":"Y"}""") }
        // The callback name comes from the JSON, so each read names its own function and
        // answerJson checks exactly that name.
        page { getAutoLogin("""{"callback":"onAuto"}""") }
        assertEquals("Y", answerJson("onAuto").getString("auto_login"))
        page { setAutoLogin("""{"auto_login":"N"}""") }
        // N turns the stored flag off, and the next read reports it back as N.
        assertFalse(PrefStore.getInstance().isAutoLogin())
        page { getAutoLogin("""{"callback":"onAuto2"}""") }
        assertEquals("N", answerJson("onAuto2").getString("auto_login"))
    }

    @Test
    fun logoutAndWithdrawalClearSessionAndPushIdentity() {
        page { login("""{"auth_token":"tok1","card_number":"1","cust_id":"cust01","auto_login":"Y"}""") }
        // The extra idle lets any further work queued by login run before logout.
        idle()
        page { logout("{}") }
        val prefs = PrefStore.getInstance()
        // Logout leaves empty strings, not nulls, in the token, customer id and card number.
        assertEquals("", prefs.getAuthToken())
        assertEquals("", prefs.getCustId())
        assertEquals("", prefs.getCardNumber())
        assertFalse(prefs.isAutoLogin())
        assertFalse(MAXY.isInfoSent())

        page { login("""{"auth_token":"tok2","cust_id":"cust02"}""") }
        // The tag is added after the second login, so an empty tag set afterwards shows that
        // withdrawal removed it.
        FingerPushManager.Server.tags.add("vip")
        page { memberWithdrawal("{}") }
        assertEquals("", prefs.getAuthToken())
        assertNull(FingerPushManager.Server.identity)
        assertTrue(FingerPushManager.Server.tags.isEmpty())
    }

    @Test
    fun versionAndFirstRunAnswerThePage() {
        page { getAppVersion("""{"callback":"ver"}""") }
        // This must match the version name the build gives the app, so changing the version breaks
        // this check.
        assertEquals("5.1.8", answerJson("ver").getString("app_version"))
        page { getFirstAppExecute("""{"callback":"first"}""") }
        // With a fresh PrefStore the first read answers Y and records the first run, so the next
        // read answers N.
        assertEquals("Y", answerJson("first").getString("first_app_execute"))
        page { getFirstAppExecute("""{"callback":"first2"}""") }
        assertEquals("N", answerJson("first2").getString("first_app_execute"))
    }

    @Test
    fun clearCacheKeepsOnlyPreferences() {
        PrefStore.getInstance().setCustId("keep")
        // One file goes in cacheDir and one in filesDir; both must be deleted while the stored
        // customer id survives.
        val cached = File(app.cacheDir, "page.tmp").apply { writeText("x") }
        val saved = File(app.filesDir, "image.jpg").apply { writeText("x") }
        page { clearCache("{}") }
        assertFalse(cached.exists())
        assertFalse(saved.exists())
        assertEquals("keep", PrefStore.getInstance().getCustId())
    }

    @Test
    fun appForceFinishEndsAppAndLogsOutWithoutAutoLogin() {
        page { login("""{"auth_token":"tok1","auto_login":"N"}""") }
        page { appForceFinish() }
        assertTrue(main.isFinishing)
        assertEquals("", PrefStore.getInstance().getAuthToken())
    }

    @Test
    fun naverLoginAnswersPageThroughNaverLoginCallback() {
        // Installing the package keeps this call off the missing-app path that
        // missingOutsideAppOffersItsInstall covers.
        install("com.nhn.android.search")
        page { snsSimpleLogin("""{"type":"naver","state":"st1","callback":"onNaver"}""") }
        // A further idle lets the login result's follow-up work run before the answer is read.
        idle()
        val result = answerJson("onNaver")
        // type and state are copied back from the request unchanged.
        assertEquals("naver", result.getString("type"))
        assertEquals("st1", result.getString("state"))
        // 로그인 서비스 대역은 취소로 답한다: 토큰 없음
        assertEquals("", result.getString("access_token"))
    }

    @Test
    fun openExternalStartsBrowserWithUrl() {
        page { openExternal("""{"url":"http://localhost:18080/event"}""") }
        // The !! fails the test when nothing was started.
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://localhost:18080/event", intent.dataString)

        // JSON 이 아닌 값: 앱은 그대로, 아무것도 열지 않는다
        page { openExternal("http://localhost:18080/event") }
        // This null holds only because started() already took the earlier intent off the queue.
        assertNull(started())
    }

    /**
     * Location as a whole stays on and only the GPS provider is switched, so false means location
     * services on but GPS off.
     */
    private fun enableGps(enabled: Boolean) {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled)
    }

    @Test
    fun locationSendsFixAndPermissionState() {
        page { isLocationPermission("""{"callback":"perm"}""") }
        // This is read with answer rather than answerJson because the callback gets a bare string.
        // It is 0 without permission and 1 once fine and coarse location are both granted.
        assertEquals("0", answer("perm"))
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        page { isLocationPermission("""{"callback":"perm"}""") }
        assertEquals("1", answer("perm"))

        enableGps(true)
        // getLocation must register for updates before simulateLocation delivers the fix to
        // listeners; the idle then runs the callback.
        page { getLocation("""{"callback":"onLoc"}""") }
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 37.57
            longitude = 126.98
        })
        idle()
        val fix = answerJson("onLoc")
        // The 1e-9 tolerance means the coordinates pass through unchanged.
        assertEquals(37.57, fix.getDouble("geo_lat"), 1e-9)
        assertEquals(126.98, fix.getDouble("geo_lng"), 1e-9)
    }

    @Test
    fun locationOffOffersSettingsAndCancelSendsFallback() {
        enableGps(false)
        page { getLocation("""{"callback":"onLoc"}""") }
        // With GPS off the call shows a confirm dialog instead of answering, and OK opens the
        // location settings screen for a result.
        assertEquals(main.getString(R.string.location_induce_confirm), dialogText())
        clickDialog(R.id.dialog_ok)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, startedForResult().action)

        page { getLocation("""{"callback":"onLoc"}""") }
        // The dialog shows again, and cancelling answers with a fixed fallback pair instead of a
        // fix.
        clickDialog(R.id.dialog_cancel)
        val fallback = answerJson("onLoc")
        assertEquals(37.505113, fallback.getDouble("geo_lat"), 1e-9)
        assertEquals(127.0498224, fallback.getDouble("geo_lng"), 1e-9)
    }

    /** 시스템 연락처 제공자 대역: 고른 연락처 한 건 */
    class PickedContactProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns one row whatever the uri or selection. addRow throws unless the
         * app's projection has exactly two columns, and values fill projection order, so the name
         * column must come first.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(projection).apply { addRow(arrayOf("홍길동", "010-1234-5678")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun phoneBookPickAnswersNameAndDigits() {
        Robolectric.setupContentProvider(PickedContactProvider::class.java, ContactsContract.AUTHORITY)
        grant(Manifest.permission.READ_CONTACTS)
        page { getPhoneBook("""{"callback":"onPick"}""") }
        val pick = startedForResult()
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.type)
        // The row id 7 is arbitrary because the provider ignores the uri.
        result(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/7")))
        val contact = answerJson("onPick")
        assertEquals("홍길동", contact.getString("name"))
        // The stored 010-1234-5678 comes back as 01012345678, so the hyphens are removed before
        // answering.
        assertEquals("01012345678", contact.getString("number"))
    }

    @Test
    fun presentAndFamilyContactScreensAnswerPage() {
        grant(Manifest.permission.READ_CONTACTS)
        page { getPresentPhoneBook("""{"callback":"onPresent"}""") }
        val present = startedForResult()
        assertEquals(CuContactActivity::class.java.name, present.component?.className)
        // The contact screen's NAME and NUMBER extras reach the page unchanged.
        result(present, Activity.RESULT_OK, Intent().putExtra("NAME", "김철수").putExtra("NUMBER", "01099998888"))
        val picked = answerJson("onPresent")
        assertEquals("김철수", picked.getString("name"))
        assertEquals("01099998888", picked.getString("number"))

        page { getContactMember("""{"list":["01011112222","01033334444"],"callback":"onFamily"}""") }
        val family = startedForResult()
        assertEquals(CuMoneyFamilyContactActivity::class.java.name, family.component?.className)
        // The page's list is handed to the family screen as the LIST string-array extra.
        assertEquals(listOf("01011112222", "01033334444"), family.getStringArrayListExtra("LIST"))
        result(family, Activity.RESULT_OK, Intent().putStringArrayListExtra("LIST", arrayListOf("01055556666")))
        // The returned LIST comes back in the list field; its text is the JSON array of the chosen
        // numbers.
        assertEquals("[\"01055556666\"]", answerJson("onFamily").getString("list"))
    }

    @Test
    fun codeScanAnswersCodeAndCancelAnswersNothing() {
        page { getCodeScan("""{"callback":"onScan"}""") }
        val scan = startedForResult()
        assertEquals(BarcodeQrScanActivity::class.java.name, scan.component?.className)
        result(scan, Activity.RESULT_OK, Intent().putExtra("code", "8801234567893"))
        assertEquals("8801234567893", answerJson("onScan").getString("code"))

        page { getCodeScan("""{"callback":"onScan2"}""") }
        // A cancel with no data evaluates nothing new, so the last script is not an onScan2 call.
        result(startedForResult(), Activity.RESULT_CANCELED, null)
        assertFalse(shadowOf(webView).lastEvaluatedJavascript.startsWith("onScan2"))
    }

    private fun imageFile(code: String?): Uri {
        // encode is asked for a matrix of exactly this size, so each pixel reads one matrix cell:
        // set cells become black and the rest white.
        val size = 240
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        // A null code gives no matrix and an all-white image, which is the case with no code to
        // find.
        val matrix = code?.let { MultiFormatWriter().encode(it, BarcodeFormat.QR_CODE, size, size) }
        for (x in 0 until size) for (y in 0 until size) {
            image.setRGB(x, y, if (matrix != null && matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        // The file name carries the code, or blank, so the two images in one test never overwrite
        // each other.
        val file = File(app.cacheDir, "album-${code ?: "blank"}.png")
        ImageIO.write(image, "png", file)
        return Uri.fromFile(file)
    }

    /**
     * Robolectric 의 기본(legacy) 그래픽은 파일의 ImageDecoder 디코딩을 못 한다 (native 그래픽은 Linux Arm 에 없음).
     * 앱은 그 비트맵을 쓰지 않으므로 빈 비트맵으로 답한다; 코드는 앱대로 InputImage 로 읽는다.
     */
    @Implements(ImageDecoder::class)
    class DecodedBitmap {
        companion object {
            @JvmStatic
            @Implementation
            fun decodeBitmap(source: ImageDecoder.Source): Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
    }

    @Test
    @Config(shadows = [DecodedBitmap::class])
    fun albumImageCodeIsReadOrToastWhenNone() {
        // Media-read permissions are granted first, so the call goes straight to the image picker
        // instead of asking.
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        page { getImageLabel("""{"callback":"onImage"}""") }
        val pick = startedForResult()
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals("image/*", pick.type)
        // The picked image holds a QR code for this exact string, which must come back as code.
        result(pick, Activity.RESULT_OK, Intent().setData(imageFile("CU-QR-12345")))
        // A further idle lets any work the result handling posted finish before the answer is
        // read.
        idle()
        assertEquals("CU-QR-12345", answerJson("onImage").getString("code"))

        page { getImageLabel("""{"callback":"onImage2"}""") }
        result(startedForResult(), Activity.RESULT_OK, Intent().setData(imageFile(null)))
        idle()
        // A blank image yields no code, so the app shows the empty-scan toast.
        assertEquals(main.getString(R.string.toast_image_scan_empty_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wineAndDoorScreensOpenForLoggedInMember() {
        // Any non-empty token counts as logged in here; loginOnlyScreensToastWithoutLogin covers
        // the missing token.
        PrefStore.getInstance().setAuthToken("tok1")
        page { wineGraphSearch("{}") }
        assertEquals(WineLabelActivity::class.java.name, started()?.component?.className)
        page { buyselfUnlock("""{"name":"CU 역삼점"}""") }
        val door = started()!!
        assertEquals(DoorQrActivity::class.java.name, door.component?.className)
        assertEquals("CU 역삼점", door.getStringExtra("name"))
        // An empty name starts nothing and shows the invalid-request toast.
        page { buyselfUnlock("""{"name":""}""") }
        assertNull(started())
        assertEquals(main.getString(R.string.common_invalid_request), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun selfPaymentAppOpensAtItsIntro() {
        val pkg = "com.bgf.and.selfpayment"
        install(pkg)
        val launcher = ComponentName(pkg, "$pkg.Main")
        // Besides the package, a launcher activity with a MAIN/LAUNCHER filter is registered so a
        // launch intent for the package can resolve.
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
        page { buyselfOpen("{}") }
        val open = started()!!
        assertEquals(pkg, open.component?.packageName)
        // The opening intent targets the package and carries the intro URI as data.
        assertEquals("bgfselfpayment://introactivity/", open.dataString)

        page { buyselfSimpleLogin("{}") }
        // This call only shows a fixed toast.
        assertEquals("not working for web javascript", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nicePayCodeIsBuiltFromCardAppResult() {
        install("com.nice.appcard")
        page { getSimplePayOtc("""{"type":"nicepay","callback":"onOtc"}""") }
        val request = startedForResult()
        // The card app is called for a result through a payment URI on its scheme, carrying
        // partner_cd and partner_rgb.
        assertEquals("niceappcard", request.data?.scheme)
        assertEquals("payment", request.data?.host)
        assertEquals("PARTNER_CODE", request.data?.getQueryParameter("partner_cd"))
        assertEquals("652C8D", request.data?.getQueryParameter("partner_rgb"))
        // Worked case: OTC AB12= with card code ABA07 answers AB12, then 03, then two digits, then
        // 37. The trailing = is dropped and ABA07 maps to 03; ABA01 below maps to 02.
        result(request, Activity.RESULT_OK, Intent().putExtra("OTC", "AB12=").putExtra("CARD_COMP_CODE", "ABA07"))
        val otc = answerJson("onOtc")
        assertEquals("nicepay", otc.getString("type"))
        assertTrue(otc.getString("otc"), Regex("AB1203\\d\\d37").matches(otc.getString("otc")))

        page { getSimplePayOtc("""{"type":"nicepay","callback":"onOtc2"}""") }
        result(startedForResult(), Activity.RESULT_OK, Intent().putExtra("OTC", "CD34").putExtra("CARD_COMP_CODE", "ABA01"))
        assertTrue(Regex("CD3402\\d\\d37").matches(answerJson("onOtc2").getString("otc")))

        page { getSimplePayOtc("""{"type":"nicepay","callback":"onOtc3"}""") }
        result(startedForResult(), Activity.RESULT_CANCELED, null)
        // A cancel still answers here, with an empty otc, unlike the code scan, which answers
        // nothing.
        assertEquals("", answerJson("onOtc3").getString("otc"))

        // 카드 화면에서 돌아와도 앞선 호출의 콜백에 답하지 않는다
        page { getAutoLogin("""{"callback":"onAuto"}""") }
        // The last script is captured after an unrelated answer, so the check below proves that
        // returning from the card screen evaluates nothing new.
        val before = shadowOf(webView).lastEvaluatedJavascript
        page { goSimplePayCard("""{"type":"nicepay"}""") }
        val card = startedForResult()
        // goSimplePayCard opens the card app's main host for a result instead of requesting a
        // code.
        assertEquals("main", card.data?.host)
        result(card, Activity.RESULT_CANCELED, null)
        assertEquals(before, shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun paycoIspAndNaverPayOpenTheirApps() {
        // All three pay apps are installed, so every call opens its app instead of offering an
        // install.
        listOf("com.nhnent.payapp", "kvp.jjy.MispAndroid320", "com.naverfin.payapp").forEach { install(it) }
        val opened = mutableListOf<String?>()
        page { getSimplePayOtc("""{"type":"payco","callback":"onOtc"}""") }
        // Each call starts one intent and started() takes it off the queue right away, so the list
        // keeps call order.
        opened += started()?.dataString
        page { getSimplePayOtc("""{"type":"ispmobile","callback":"onOtc"}""") }
        opened += started()?.dataString
        page { goSimplePayCard("""{"type":"payco"}""") }
        opened += started()?.dataString
        page { goSimplePayCard("""{"type":"ispmobile"}""") }
        opened += started()?.dataString
        // TX123 becomes exTxId, and the return URI is percent-encoded into returnUrl. The callback
        // name is kept in the static CuJsBridge.callFun, which is checked at the end.
        page { getNaverPayTxId("""{"otc":"TX123","callback":"onTx"}""") }
        opened += started()?.dataString
        page { naverpayAppOpen("{}") }
        opened += started()?.dataString
        page { naverpayAppAccount("{}") }
        opened += started()?.dataString
        assertEquals(
            listOf(
                "payco://request/otc?from=PARTNER_ID",
                "ispmobile://request/otc?from=bgfcuk",
                "payco://open/mywallet",
                "ispmobile://",
                "naverpayapp://qrpay?vendor=VENDOR_ID&exTxId=TX123&returnUrl=bgfcuk%3A%2F%2Fresponse%2Fotc%3Ffrom%3Dnaverpay",
                "naverpayapp://showservicemenu?menuName=payment&subMenuName=pay",
                "naverpayapp://inappbrowser?url=https%3A%2F%2Fnew-m.pay.naver.com%2Fmydata%2Fconnect%2Fmanagement%2Faccounts%3FfilterType%3Dall"
            ),
            opened
        )
        // 돌아올 때 쓸 콜백
        assertEquals("onTx", CuJsBridge.callFun)
    }

    @Test
    fun notificationStateAndSettingsScreens() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Disabled notifications answer N in state and enabled ones answer Y; each read uses its
        // own callback name.
        shadowOf(nm).setNotificationsEnabled(false)
        page { getAppNotiEnabled("""{"callback":"onNoti"}""") }
        assertEquals("N", answerJson("onNoti").getString("state"))
        shadowOf(nm).setNotificationsEnabled(true)
        page { getAppNotiEnabled("""{"callback":"onNoti2"}""") }
        assertEquals("Y", answerJson("onNoti2").getString("state"))

        page { goAppNotiSetting("{}") }
        val noti = started()!!
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, noti.action)
        // The notification settings intent names the app through EXTRA_APP_PACKAGE; the details
        // intent below uses a package: URI.
        assertEquals(app.packageName, noti.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        page { goAppDetailSetting("{}") }
        val detail = started()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, detail.action)
        assertEquals("package:" + app.packageName, detail.dataString)
    }

    @Test
    fun pushFlagsAreStoredAndSentToPushServer() {
        page { setPushAlive("""{"enable":"N"}""") }
        // Each flag is both stored in prefs and passed to the push server record.
        assertFalse(PrefStore.getInstance().isPushAlive())
        assertFalse(FingerPushManager.Server.pushAlive)
        page { setAdPushEnable("""{"enable":"Y"}""") }
        assertTrue(FingerPushManager.Server.advertisePushEnable)
        // The ad flag is stored under the ad_push_enable key and read back directly.
        assertTrue(PrefStore.getInstance().readBoolean("ad_push_enable"))
    }

    @Test
    fun dialSmsAndShareStartTheirApps() {
        page { sendActionDial("""{"phone":"01012345678"}""") }
        val dial = started()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // ACTION_DIAL with a tel: URI only fills in the dialer; it places no call.
        assertEquals("tel:01012345678", dial.dataString)
        page { sendActionSMS("""{"phone":"01012345678","message":"안녕"}""") }
        val sms = started()!!
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:01012345678", sms.dataString)
        // The message goes in the sms_body extra of an ACTION_SENDTO intent with an smsto: URI.
        assertEquals("안녕", sms.getStringExtra("sms_body"))
        page { sendActionShare("""{"message":"CU 이벤트"}""") }
        val chooser = started()!!
        // Sharing is wrapped in a chooser; the ACTION_SEND intent is its EXTRA_INTENT, with the
        // text in EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("CU 이벤트", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun screenBrightnessFollowsPage() {
        // max gives 1f, set with level 30 gives 30 / 100 = 0.3f, and default gives -1f. That is
        // BRIGHTNESS_OVERRIDE_NONE, which returns control to the system setting.
        page { screenBright("""{"type":"max"}""") }
        assertEquals(1f, main.window.attributes.screenBrightness)
        page { screenBright("""{"type":"set","level":"30"}""") }
        assertEquals(0.3f, main.window.attributes.screenBrightness, 1e-6f)
        page { screenBright("""{"type":"default"}""") }
        assertEquals(-1f, main.window.attributes.screenBrightness)
    }

    // 오류 경로 --------------------------------------------------------------------------------

    @Test
    fun emptyDataAnswersNothingAndStartsNothing() {
        // Empty or null data must neither answer nor start anything, so the script captured here
        // must still be the last one.
        val before = shadowOf(webView).lastEvaluatedJavascript
        page { getAutoLogin("") }
        page { getAppVersion(null) }
        page { getCodeScan("") }
        page { getPhoneBook("") }
        page { buyselfUnlock("") }
        assertEquals(before, shadowOf(webView).lastEvaluatedJavascript)
        assertNull(started())
        // Null here means no launch for a result is left queued either.
        assertNull(shadowOf(main).nextStartedActivityForResult)
    }

    @Test
    fun loginOnlyScreensToastWithoutLogin() {
        page { wineGraphSearch("{}") }
        page { buyselfUnlock("""{"name":"CU 역삼점"}""") }
        assertNull(started())
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(main.getString(R.string.toast_not_login_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deniedPermissionGivesNoPickerAndFallbackLocation() {
        // Contact permission was never granted, so the call asks for it, and the denial must lead
        // to a message and no picker.
        page { getPhoneBook("""{"callback":"onPick"}""") }
        denyRequestedPermissions()
        // Drains every launch made for a result and requires that none of them is a pick.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivityForResult }.none { it.intent.action == Intent.ACTION_PICK })
        // The message must be str_contact_permssion_denied in a framework AlertDialog; the cast
        // fails for any other dialog type.
        assertEquals(main.getString(R.string.str_contact_permssion_denied),
            shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).message)

        enableGps(true)
        page { getLocation("""{"callback":"onLoc"}""") }
        denyRequestedPermissions()
        // A denied location request answers with the same fallback latitude as the cancelled GPS
        // prompt.
        assertEquals(37.505113, answerJson("onLoc").getDouble("geo_lat"), 1e-9)
    }

    @Test
    fun missingOutsideAppOffersItsInstall() {
        // Each row pairs a call with the notice it must show and the package it must offer. None
        // of these packages is installed in this test.
        val calls: List<Triple<CuJsBridge.() -> Unit, Int, String>> = listOf(
            Triple({ getSimplePayOtc("""{"type":"nicepay","callback":"f"}""") }, R.string.str_app_not_install_nice_notice, "com.nice.appcard"),
            Triple({ goSimplePayCard("""{"type":"payco"}""") }, R.string.str_app_not_install_payco_notice, "com.nhnent.payapp"),
            Triple({ getSimplePayOtc("""{"type":"ispmobile","callback":"f"}""") }, R.string.str_app_not_install_ispmobile_notice, "kvp.jjy.MispAndroid320"),
            Triple({ getNaverPayTxId("""{"otc":"1","callback":"f"}""") }, R.string.str_app_not_install_naverpay_notice, "com.naverfin.payapp"),
            Triple({ naverpayAppOpen("{}") }, R.string.str_app_not_install_naverpay_notice, "com.naverfin.payapp"),
            Triple({ naverpayAppAccount("{}") }, R.string.str_app_not_install_naverpay_notice, "com.naverfin.payapp"),
            Triple({ snsSimpleLogin("""{"type":"naver","state":"s","callback":"f"}""") }, R.string.str_app_not_install_naver_notice, "com.nhn.android.search"),
            Triple({ buyselfOpen("{}") }, R.string.str_app_not_install_buyself_notice, "com.bgf.and.selfpayment")
        )
        // started() takes each store intent off the queue before the next row runs. The closing
        // all() check is also true when no launch for a result was recorded.
        for ((call, notice, pkg) in calls) {
            page(call)
            // The notice appears in the app's own dialog, and OK must open the store details page
            // for that exact package.
            assertEquals(main.getString(notice), dialogText())
            clickDialog(R.id.dialog_ok)
            assertEquals("market://details?id=$pkg", started()?.dataString)
        }
        // 앱 호출은 하나도 없다
        assertTrue(generateSequence { shadowOf(main).nextStartedActivityForResult }.all { it.intent.data?.scheme == "market" })
    }
}
