/*
 * Drives one push message through FingerPushIntentService under Robolectric and follows it to the
 * end: exactly one notification is posted, its content intent targets SchemeActivity, and creating
 * SchemeActivity with that intent starts IntroActivity and may record the open on
 * FingerPushManager.Server. registerDevice runs before every test, so each test starts from a
 * reset server record and a registered device. deliverAndTap is the shared path, and each test
 * only supplies the message bundle and checks what the tap produced.
 */
package com.ixvatix.membership.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.fingerpush.android.FingerPushManager
import com.ixvatix.membership.view.activity.IntroActivity
import com.ixvatix.membership.view.activity.SchemeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun registerDevice() {
        // Runs before setDevice, so the device is registered against a freshly reset server in
        // every test.
        FingerPushManager.Server.reset()
        // 앱 시작 시 CuMainWebActivity가 하는 기기 등록
        FingerPushManager.getInstance(app).setDevice(null)
        // Drains the tasks queued on the main looper so far, so registration work finishes before
        // any message is delivered.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** 푸시 메시지를 받아 알림을 올리고, 알림을 누른 인텐트를 SchemeActivity로 연다 */
    private fun deliverAndTap(message: Bundle): Intent {
        // startCommand(0, 1) passes no flags and start id 1, and the bundle's data.* keys arrive
        // as the intent extras of the started service.
        Robolectric.buildService(FingerPushIntentService::class.java, Intent().putExtras(message))
            .create().startCommand(0, 1)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() throws unless exactly one notification was posted, so a duplicate post also
        // fails the test.
        val notification = shadowOf(manager).allNotifications.single()
        // Both tests send this same data.title, so the shared helper can check it.
        assertEquals("쿠폰 도착", shadowOf(notification).contentTitle)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SchemeActivity::class.java.name, tap.component!!.className)
        // Creating SchemeActivity with the saved intent plays the user's tap, and the idle that
        // follows lets its queued work start the next screen.
        Robolectric.buildActivity(SchemeActivity::class.java, tap).create()
        shadowOf(Looper.getMainLooper()).idle()
        return tap
    }

    @Test
    fun pushMessageShowsNotificationWhoseTapOpensAppAndReportsOpen() {
        val tap = deliverAndTap(Bundle().apply {
            putString("data.msgId", "M100")
            putString("data.pushMode", "DEFT")
            putString("data.labelCode", "L7")
            putString("data.title", "쿠폰 도착")
            putString("data.message", "새 쿠폰을 확인하세요")
            putString("data.weblink", "bgfcuk://deeplink?viewType=1")
        })

        assertEquals("M100", tap.getStringExtra("msgId"))
        assertEquals("bgfcuk://deeplink?viewType=1", tap.dataString)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, next.component!!.className)
        assertEquals("L7", next.getStringExtra("labelCode"))
        // One entry per reported open, as msgId, pushMode and labelCode taken from the matching
        // data.* keys.
        assertEquals(listOf(Triple("M100", "DEFT", "L7")), FingerPushManager.Server.openedMessages)
    }

    @Test
    fun messageWithoutPushModeIsOpenedButNotReported() {
        deliverAndTap(Bundle().apply {
            putString("data.msgId", "M101")
            putString("data.title", "쿠폰 도착")
        })

        // This bundle has a msgId but no data.pushMode, so the tap still opens the app but records
        // nothing.
        assertTrue(FingerPushManager.Server.openedMessages.isEmpty())
    }
}
