/*
 * Robolectric tests rebuild MAXY as a new process would, then check which log lines reach the
 * service it binds to: either the real LogService or a Messenger that records every message. Each
 * test runs init, then idle to deliver the bind and queued messages, then the events under test,
 * then another idle before it asserts. Every delivery runs on the main looper, and only idle()
 * runs that looper. setUp clears shared statics, and tearDown restores the default
 * uncaught-exception handler and stops MaxyServer, so no test sees what an earlier one left.
 */
package kr.co.lorsanix.mpas

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import android.util.Base64
import app.logging.MpasLogger
import com.ixvatix.membership.view.activity.PermissionCheckActivity
import kr.co.lorsanix.mpas.server.MaxyServer
import kr.co.lorsanix.mpas.service.LogService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MaxyTest {

    private lateinit var app: Application
    /**
     * The crash test shows that MAXY installs its own default handler. The platform's handler is
     * saved here so that tearDown can put it back for the next test.
     */
    private var platformHandler: Thread.UncaughtExceptionHandler? = null

    // 로그 서비스 자리에서 MAXY 가 보낸 메시지(what, obj)를 받는 쪽
    private val received = mutableListOf<Pair<Int, String?>>()
    /**
     * Messages land in received only when idle() runs the main looper. The cast fails with
     * ClassCastException if a message's obj is not a String, and returning true marks the message
     * handled.
     */
    private val recorder = Messenger(Handler(Looper.getMainLooper()) { msg ->
        received.add(msg.what to msg.obj as String?)
        true
    })

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        platformHandler = Thread.getDefaultUncaughtExceptionHandler()
        MAXY.infoSent = false
        MpasLogger.prefs = null
        // 앞선 테스트의 앱들이 띄운 ANR 감시 스레드는 그 앱의 메인 루퍼가 사라져 곧 ANR 을 보고하고,
        // 그 이벤트가 이 테스트의 MAXY 로 들어온다: 끝낸다 (실제 앱은 프로세스마다 하나).
        Thread.getAllStackTraces().keys.filter { it.name == "|ANR-WatchDog|" }.forEach { it.interrupt() }
    }

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(platformHandler)
        MaxyServer.stop()
    }

    // 새 프로세스처럼 CuApplication 과 같은 init; 바인드가 이어지면 binder 의 서비스에 연결된다.
    private fun init(binder: IBinder): MAXY {
        MAXY.instance = null
        MAXY.connected = false
        // Robolectric hands this binder to MAXY's bindService for the LogService component, so the
        // same MAXY code reaches either the real service or the recorder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LogService::class.java), binder)
        return MAXY.getInstance().apply { init(app, "", "", "0", "") }
    }

    /**
     * Idling lets the bind complete and the start-up line go out before the test logs anything.
     */
    private fun start(binder: IBinder): MAXY = init(binder).also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // 보낸 로그 줄 (ANR 감시가 테스트 중에 남길 수 있는 1048585 는 뺀다)
    private fun logs() = received.filter { it.first == 56511 }.map { it.second!! }.filterNot { it.startsWith("1048585,") }

    /**
     * This works on logs(), which keeps messages whose what is 56511, minus ANR lines. Each line
     * is cut to its first two fields, so "1048592,start,,0,…" gives "1048592,start" and an empty
     * second field leaves "1048580,".
     */
    private fun heads() = logs().map { it.split(",").take(2).joinToString(",") }

    @Test
    fun screenEventReachesLogServiceUntilLicenceIsRefused() {
        val service = Robolectric.buildService(LogService::class.java).create()
        try {
            start(service.get().onBind(Intent(app, LogService::class.java))!!)
            Robolectric.buildActivity(PermissionCheckActivity::class.java).setup()
            idle()
            // This is a lambda, so each call rereads c_dataunit and sees the latest write. A
            // missing key gives "", and JSONObject then throws.
            val unit = { JSONObject(app.getSharedPreferences("mpas", Context.MODE_PRIVATE).getString("c_dataunit", "")!!) }
            // 앱 시작(1048580)에 이어 화면 시작이 로그 서비스의 구간 기록에 들어갔다
            assertEquals("access_PS", unit().getString("eventName"))
            assertEquals(unit().toString(), 2, unit().getInt("eventCount"))

            // IntroActivity 가 부르는 initTargetApp: 키가 없어 라이선스가 거절되고, 이후 이벤트는 버려진다
            MAXY.getInstance().initTargetApp(app)
            // This is a second screen start after the refusal. The count staying at 2 shows that
            // its event was dropped.
            Robolectric.buildActivity(PermissionCheckActivity::class.java).setup()
            idle()
            assertEquals(2, unit().getInt("eventCount"))
        } finally {
            service.destroy()
        }
    }

    @Test
    fun forgedLicenceIsRefusedSoOnlyTheInfoPostReachesTheServer() {
        MaxyServer.start()
        val maxy = start(recorder.binder)
        // The package name and a localhost URL are joined by "|" and Base64-encoded without line
        // breaks. initTargetApp still finds this licence invalid.
        maxy.licenseKey = Base64.encodeToString("${app.packageName}|http://localhost:18090/mpas".toByteArray(), Base64.NO_WRAP)
        maxy.initTargetApp(app)
        assertFalse(maxy.valid)
        maxy.sendMaxyInfo(app)
        // The server handles posts on its own thread, so the loop polls every 50 ms, for up to 10
        // s, for the first post. The extra 300 ms lets a second, unwanted post show up in the
        // list.
        val deadline = System.currentTimeMillis() + 10_000
        while (MaxyServer.posts.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        Thread.sleep(300)
        assertEquals(listOf("/mpas?post=setMaxyInfo"), MaxyServer.posts.map { it["_path"] })
        assertEquals("0", MaxyServer.posts[0]["serverType"])
        maxy.logEvent(1048592L, "after", "", 0L)
        idle()
        assertTrue(logs().isEmpty())
    }

    @Test
    fun stopPausesTheServiceAndDropsLaterEvents() {
        val maxy = start(recorder.binder)
        maxy.logEvent(1048592L, "before", "", 0L)
        // stop sends a 565199 message and drops "after". "before" was logged earlier, so it still
        // goes out.
        maxy.stop()
        maxy.logEvent(1048592L, "after", "", 0L)
        idle()
        assertTrue(received.any { it.first == 565199 })
        assertEquals(listOf("1048580,", "1048592,before"), heads())
    }

    @Test
    fun logTypeKeysFilterOtherCodes() {
        val maxy = start(recorder.binder)
        // Only 1048592 is enabled, so the 1048593 event is filtered out. 1048580 still appears
        // because start sent it before the filter was set.
        maxy.parseLogTypes(JSONObject("""{"1048592":"Y"}"""))
        maxy.logEvent(1048593L, "end", "", 5L)
        maxy.logEvent(1048592L, "start", "", 0L)
        idle()
        assertEquals(listOf("1048580,", "1048592,start"), heads())
    }

    @Test
    fun commasAndNewlinesAreEscapedSoARecordKeepsFiveFields() {
        val maxy = start(recorder.binder)
        // "a,b\nc" arrives as "a^b|c", and the JSON's comma becomes ^. Left unescaped, those two
        // commas would split the line into seven fields.
        maxy.logEvent(1048592L, "a,b\nc", """{"k":1,"j":2}""", 3L)
        idle()
        val fields = logs().last().split(",")
        assertEquals(listOf("1048592", "a^b|c", """{"k":1^"j":2}""", "3"), fields.take(4))
        assertEquals(5, fields.size)
    }

    @Test
    fun eventsBeforeTheConnectionAreSentFirstInOrder() {
        // Without idle, MAXY is not yet connected. The first two events are held, then sent after
        // 1048580 and ahead of the third.
        val maxy = init(recorder.binder)
        maxy.logEvent(1048592L, "first", "", 0L)
        maxy.logEvent(1048592L, "second", "", 0L)
        idle()
        maxy.logEvent(1048593L, "third", "", 0L)
        idle()
        assertEquals(listOf("1048580,", "1048592,first", "1048592,second", "1048593,third"), heads())
    }

    @Test
    fun crashIsStoredThePreviousHandlerRunsOnceAndTheNextStartSendsIt() {
        val previous = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> previous.add(e) }
        start(recorder.binder)
        val boom = IllegalStateException("boom")
        // The test calls the handler directly instead of throwing, so the test thread survives.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
        assertEquals(listOf<Throwable>(boom), previous)
        val prefs = app.getSharedPreferences("mpas", Context.MODE_PRIVATE)
        val stored = prefs.getString("c", "")!!
        // The stored record is code 2097152, an empty second field, then the exception's toString,
        // then "|" and the first stack frame.
        assertTrue(stored, stored.startsWith("2097152,,class java.lang.IllegalStateException: boom|at "))

        // 다음 시작: 첫 이벤트보다 먼저 저장된 크래시가 간다
        idle()
        received.clear()
        val next = start(recorder.binder)
        next.logEvent(1048592L, "next", "", 0L)
        idle()
        // The whole stored crash is the first line, ahead of 1048580. heads() drops its own first
        // entry because logs()[0] is compared in full.
        assertEquals(listOf(stored, "1048580,", "1048592,next"), listOf(logs()[0]) + heads().drop(1))
        // The stored crash is removed once it has been sent.
        assertEquals("", prefs.getString("c", ""))
    }
}
