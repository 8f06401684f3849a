/*
 * Measures milliseconds of wall-clock time since the object was created.
 */
package app.timer

/**
 * 만들어진 때부터 흐른 시간을 ms 로 재는 스톱워치.
 * 화면/통신의 시작-종료 이벤트(MAXY)에 경과 시간을 싣는 데 쓴다.
 */
class ElapsedTimer {
    private val startedAt = System.currentTimeMillis()

    fun elapsedMillis(): Long = System.currentTimeMillis() - startedAt
}
