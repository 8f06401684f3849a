/*
 * Robolectric tests drive the chrome client and the JavaScript interfaces that CuSubWebActivity
 * sets on its WebView. They cover alert and confirm through the app dialog, window.open popups,
 * the file chooser, the maxyLog bridge with its flood cut-off and info posts, and the JsAjaxBridge
 * form submit. Two shadows take over the WebView engine's form post and the parsing of
 * file-chooser results. A Messenger records what MAXY sends to its log service, and MaxyServer
 * collects HTTP posts. MAXY's static state is reset before each test, and its timer and server are
 * stopped after.
 */
package app.payment.webview

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import app.bridge.JsAjaxBridge
import app.bridge.MaxyLogBridge
import com.ixvatix.membership.R
import com.ixvatix.membership.view.activity.CuSubWebActivity
import kr.co.lorsanix.mpas.MAXY
import kr.co.lorsanix.mpas.server.MaxyServer
import kr.co.lorsanix.mpas.service.LogService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.ShadowEnvironment

/** 기기 웹뷰 엔진의 몫 (Robolectric 에 없음): 폼 POST 를 기록하고, 파일 선택 결과에서 고른 Uri 를 읽는다. */
@Implements(WebView::class)
class WebViewEngineShadow : ShadowWebView() {
    /**
     * Holds only the most recent post, as the url paired with the body decoded in the platform
     * default charset.
     */
    var lastPost: Pair<String, String>? = null

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        lastPost = url to String(postData)
    }
}

@Implements(WebChromeClient.FileChooserParams::class)
class FileChooserParamsShadow {
    companion object {
        /**
         * Returns the single picked Uri only for RESULT_OK with a data Uri; a cancel, a null
         * intent or an intent without data gives null.
         */
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
            data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
    }
}

/** 웹 페이지의 대화상자·팝업·파일 선택, MAXY 로그 중계와 폼 submit 중계 (웹 화면이 연결한 그대로). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebViewEngineShadow::class, FileChooserParamsShadow::class])
class WebChromeAndRelaysTest {

    private lateinit var activity: CuSubWebActivity
    private lateinit var webView: WebView

    // 로그 서비스 자리에서 MAXY 가 보낸 로그 줄을 받는다
    private val logs = mutableListOf<String>()
    /**
     * Messages are handled on the main looper, so lines show up in logs only after idle().
     * Messages other than single log lines are accepted and dropped.
     */
    private val logService = Messenger(Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 56511) logs.add(msg.obj as String)
        true
    })

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // CuApplication 과 같은 MAXY 초기화, 로그 서비스는 기록기로
        MAXY.instance = null
        // MAXY's static state carries over between tests in the same JVM, so it is cleared before
        // init builds a new instance.
        MAXY.connected = false
        MAXY.infoSent = false
        // With this mapping in place, a bindService to LogService, whether from init or later,
        // connects to this recorder instead of the real service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LogService::class.java), logService.binder)
        MAXY.getInstance().init(app, "", "", "0", "")
        // The flood test expects this static counter to end at -1, so every test starts it at 0.
        MaxyLogBridge.callCount = 0

        val intent = Intent(app, CuSubWebActivity::class.java).putExtra("url", "http://localhost:18080/event")
        activity = Robolectric.buildActivity(CuSubWebActivity::class.java, intent).setup().get()
        webView = activity.findViewById(R.id.web_view)
        // Runs the tasks posted to the main looper during setup before any test step.
        idle()
    }

    @After
    fun tearDown() {
        // The timer is static and would otherwise keep running into the next test.
        MaxyLogBridge.logTimer?.cancel()
        MaxyLogBridge.logTimer = null
        MaxyServer.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Read from the shadow on every access, so it is whichever client the activity last set on the
     * WebView.
     */
    private val chrome get() = shadowOf(webView).webChromeClient

    // 페이지에 true 로 답한 결과 (취소는 Robolectric 이 wasCancelled 로 기록)
    private val confirmed = mutableListOf<JsResult>()

    private fun jsResult() = JsResult { confirmed.add(it) }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    // 페이지의 <input type="file" accept="image/*">
    private val imageInput = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    @Test
    fun alertAndConfirmAreAnsweredThroughTheAppDialog() {
        val alert = jsResult()
        // Returning true means the app shows its own dialog. An alert hides the cancel button, and
        // OK closes the dialog and confirms the result.
        assertTrue(chrome.onJsAlert(webView, "http://localhost:18080/event", "쿠폰이 발급되었습니다.", alert))
        val dialog = latestDialog()
        assertEquals("쿠폰이 발급되었습니다.", dialog.findViewById<TextView>(R.id.dialog_message).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.dialog_cancel).visibility)
        dialog.findViewById<View>(R.id.dialog_ok).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf(alert), confirmed)

        val refused = jsResult()
        chrome.onJsConfirm(webView, "http://localhost:18080/event", "삭제할까요?", refused)
        latestDialog().findViewById<View>(R.id.dialog_cancel).performClick()
        // Cancel answers false to the page, and the result is not added to confirmed.
        assertTrue(shadowOf(refused).wasCancelled())

        val accepted = jsResult()
        chrome.onJsConfirm(webView, "http://localhost:18080/event", "삭제할까요?", accepted)
        latestDialog().findViewById<View>(R.id.dialog_ok).performClick()
        assertEquals(listOf(alert, accepted), confirmed)
        assertFalse(shadowOf(accepted).wasCancelled())
    }

    @Test
    fun windowOpenShowsAPopupThatWindowCloseDismisses() {
        var opened: WebView? = null
        val page = Handler(Looper.getMainLooper()) { msg ->
            opened = (msg.obj as WebView.WebViewTransport).webView
            true
        }
        val transport = webView.WebViewTransport()
        // The client puts a new WebView into the transport and sends the message, and page's
        // handler reads it during idle(). isDialog is false, and the call counts as a user
        // gesture.
        assertTrue(chrome.onCreateWindow(webView, false, true, Message.obtain(page, 0, transport)))
        idle()
        val popup = opened!!
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(popup.settings.javaScriptEnabled)

        // window.close on the popup reaches the popup's own chrome client, which dismisses the
        // dialog holding it.
        shadowOf(popup).webChromeClient.onCloseWindow(popup)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun fileInputGetsThePickedImageOrNullOnCancel() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Storage is mounted and the media read permissions are granted up front, so the flow
        // reaches the picker with both already in place.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val answers = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers.add(it) }
        val image = Uri.parse("content://media/external/images/media/7")

        assertTrue(chrome.onShowFileChooser(webView, callback, imageInput))
        var picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        assertEquals("image/*", picker.intent.type)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image))
        // single() also checks that the chooser answered exactly once.
        assertArrayEquals(arrayOf(image), answers.single())

        chrome.onShowFileChooser(webView, callback, imageInput)
        picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        assertEquals(2, answers.size)
        assertNull(answers[1])

        // 데이터 없이 OK 로 답하는 선택기: 취소처럼 null 로 답한다
        chrome.onShowFileChooser(webView, callback, imageInput)
        picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null)
        assertEquals(3, answers.size)
        assertNull(answers[2])
    }

    private val maxyLog get() = shadowOf(webView).getJavascriptInterface("maxyLog") as MaxyLogBridge

    /**
     * For example, message(2097153, "/event") wraps url /event, value load and interval 120, and
     * the bridge turns these into a log line starting 2097153,/event,load,120,.
     */
    private fun message(logType: Long, url: String) =
        """{"param":{"logtype":$logType,"param":{"url":"$url","value":"load","interval":120}}}"""

    @Test
    fun pageLogsReachAnalyticsUntilMoreThan300ArriveInASecond() {
        MAXY.getInstance().setWebPerfCheck("Y")
        // The flag set on MAXY is read back through the page interface.
        assertEquals("Y", maxyLog.getWebPerfCheckYn())

        maxyLog.sendMessage(message(2097153, "/event"))
        idle()
        assertTrue(logs.any { it.startsWith("2097153,/event,load,120,") })

        // 한 번의 타이머 주기 안에 300 건을 넘긴다: 이후 로그는 버려지고 페이지에 비정상 상태를 남긴다
        repeat(700) { maxyLog.sendMessage(message(2097154, "/flood")) }
        idle()
        val deadline = System.currentTimeMillis() + 3_000
        // The loop sleeps without idling the main looper, so the counter must change off that
        // looper; the loop polls real time for up to 3 seconds.
        while (MaxyLogBridge.callCount != -1 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // -1 marks the stopped state, reached because 700 calls far exceed the 300 allowed within
        // one timer period.
        assertEquals(-1, MaxyLogBridge.callCount)
        assertTrue(MAXY.isStopped(MAXY.getInstance()))

        maxyLog.sendMessage(message(2097155, "/after"))
        idle()
        // After the stop nothing more is forwarded, and the page is told through sessionStorage
        // instead.
        assertFalse(logs.any { it.startsWith("2097155,") })
        assertEquals("window.sessionStorage.setItem('MaxyAbnormalState', 'Y');", shadowOf(webView).lastEvaluatedJavascript)
    }

    private fun awaitPost(done: () -> Boolean) {
        // Returns silently on timeout, leaving the failure to the assertion that follows.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    @Test
    fun maxyInfoIsPostedAndLoginFlagsFollowThePage() {
        // Starts the local server that collects each post as a map of form fields plus _path.
        MaxyServer.start()
        // 로그인 전: 기기 정보만 보내고 보낸 것으로 표시
        maxyLog.setMaxyInfo()
        awaitPost { MaxyServer.posts.isNotEmpty() }
        assertEquals("/mpas?post=setMaxyInfo", MaxyServer.posts.single()["_path"])
        // Without an argument, no userId field is sent.
        assertNull(MaxyServer.posts.single()["userId"])
        assertTrue(MAXY.isInfoSent())
        maxyLog.setMaxyLogoutComplete()
        assertFalse(MAXY.isInfoSent())

        // 로그인 후: 사용자 ID 와 데이터를 함께 보낸다
        maxyLog.setMaxyInfo("""{"userId":"cu1234","jsonData":"{\"grade\":\"A&B=1+1 100%\"}"}""")
        // jsonData contains &, =, + and %, so the equality checks below show the value passing
        // through encoding and decoding unchanged.
        awaitPost { MaxyServer.posts.size == 2 }
        assertEquals("cu1234", MaxyServer.posts[1]["userId"])
        assertEquals("""{"grade":"A&B=1+1 100%"}""", MaxyServer.posts[1]["jsonData"])
        // Login completion sets the sent flag again after logout cleared it.
        maxyLog.setMaxyLoginComplete()
        assertTrue(MAXY.isInfoSent())
    }

    @Test
    fun formSubmitIsPostedFromTheWebScreen() {
        val bridge = shadowOf(webView).getJavascriptInterface("JsAjaxBridge") as JsAjaxBridge
        // The arguments are the value, the form name and the action URL; in "a b&c" the space
        // encodes as + and the & as %26.
        bridge.submit("a b&c", "payForm", "http://localhost:18080/pay")
        idle()
        // 값은 폼 인코딩되어 폼 이름과 함께 actionUrl 로 POST 된다
        assertEquals("http://localhost:18080/pay" to "payForm=a+b%26c", Shadow.extract<WebViewEngineShadow>(webView).lastPost)
    }
}
