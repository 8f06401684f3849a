/*
 * Runs the app as a phone would at launch. It starts both servers, builds the manifest's launcher
 * activity, then builds each activity the previous one asked for until CuMainWebActivity is
 * reached. Robolectric only records a started intent and never opens it, so the loop takes each
 * recorded intent and builds that activity itself. It then pumps the main looper until the splash
 * hides or 15 seconds pass, prints the screen's state and visible texts, and writes the
 * screenshot.
 */
package com.ixvatix.membership

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import appserver.AppServer
import com.ixvatix.membership.view.activity.CuMainWebActivity
import kr.co.lorsanix.mpas.server.MaxyServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * 시작 예: 휴대폰처럼 앱을 띄운다 (mvn -o -q test -Dtest=StartExample).
 * 호스트의 몫만 한다: 대역 서버를 켜고, 매니페스트의 런처 화면을 열고, 앱이 연 화면을 이어 띄우며
 * 메인 화면까지 가게 두고, 화면 내용을 출력하고 target/start-screen.png 로 스크린샷을 남긴다.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        // Both servers start before any activity, so requests made while the first screen is set
        // up already find them running.
        AppServer.start()
        MaxyServer.start()

        val app = RuntimeEnvironment.getApplication()
        // The !! fails at once if the manifest declares no launcher activity.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen = launch(intent)
        // 앱이 다음 화면을 열면 시스템처럼 띄운다
        while (screen !is CuMainWebActivity) {
            // nextStartedActivity removes the intent from the queue. A screen that asked for
            // nothing ends the test with an error naming that screen.
            intent = shadowOf(screen).nextStartedActivity ?: error("${screen.javaClass.simpleName} 에서 멈춤")
            screen = launch(intent)
        }

        // 대기열, 앱 정보, 스플래시가 끝날 때까지 앱을 돌린다 (서버 응답은 실제 스레드에서 온다)
        val splash = screen.findViewById<View>(R.id.layout_splash)
        // The loop ends on whichever comes first, the splash hiding or this 15-second deadline. A
        // splash still showing is reported below rather than failing the test.
        val end = System.currentTimeMillis() + 15_000
        while (splash.visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            // idleFor moves the paused main looper clock ahead 100 ms and runs the tasks that
            // become due. The real sleep lets other threads deliver replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }

        val webView = screen.findViewById<WebView>(R.id.web_view)
        println("화면: ${screen.javaClass.simpleName}")
        // lastLoadedUrl is null if the WebView never loaded anything.
        println("웹 페이지: ${shadowOf(webView).lastLoadedUrl}")
        println("스플래시: ${if (splash.visibility == View.VISIBLE) "보임" else "닫힘"}")
        texts(screen.window.decorView).forEach { println("글: $it") }
        // The sequence drains the remaining started intents until the queue returns null. An
        // implicit intent has no component, so its action is printed instead.
        generateSequence { shadowOf(screen).nextStartedActivity }
            .forEach { println("이어 연 화면: ${it.component?.shortClassName ?: it.action}") }
        println("스크린샷: " + screenshot(screen).absolutePath)
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Walks the tree depth first. Any view that is not VISIBLE is skipped together with its
     * subtree, and blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(activity: Activity): File {
        val root = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        // The decor view is measured and laid out at the exact display size before drawing;
        // without this an unlaid-out tree draws nothing.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory. It is made absolute so the printed path
        // is usable, and mkdirs creates target if it is missing.
        val file = File("target/start-screen.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
