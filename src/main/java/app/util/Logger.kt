/*
 * Writes debug and error lines to logcat, tagged with a fixed prefix plus the caller's source file
 * name. Nothing in this object sets debugEnabled to true, so both methods return at once.
 */
package app.util

import android.util.Log

object Logger {
    private var tagPrefix: String = "POCKET_CU::"
    private var debugEnabled = false
    fun logDebug(logString: String?) {
        if (!debugEnabled) return
        val buff = StringBuffer()
        val frames = Exception().stackTrace
        buff.append(tagPrefix)
        if (frames.size > 1) {
            // Frame 0 is this method, so frame 1 is its caller.
            buff.append(frames[1].fileName)
        }
        logString?.let { Log.d(buff.toString(), logString) }
    }

    fun logError(logString: String?) {
        if (!debugEnabled) return
        val buff = StringBuffer()
        val frames = Exception().stackTrace
        buff.append(tagPrefix)
        if (frames.size > 1) {
            buff.append(frames[1].fileName)
        }
        logString?.let { Log.e(buff.toString(), logString) }
    }

}
