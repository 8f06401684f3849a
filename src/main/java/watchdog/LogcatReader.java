/*
 * Runs the logcat command for this process and returns its output as one string, with each line
 * ending in a newline.
 */
package watchdog;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 크래시/ANR 보고서에 붙일 이 프로세스의 최근 logcat 내용.
 */
public final class LogcatReader {

    private LogcatReader() {}

    // logcat 을 실행할 수 없으면 빈 문자열.
    public static String read(Context context) {
        StringBuilder text = new StringBuilder();
        try {
            // -d dumps the buffer and exits instead of streaming, -t 300 keeps only the last 300
            // lines, and --pid limits the output to this app's process.
            Process process = Runtime.getRuntime().exec(new String[]{
                    "logcat", "-d", "-v", "threadtime", "-t", "300",
                    "--pid=" + android.os.Process.myPid()});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
        }
        // A failure while starting or reading leaves whatever was collected so far, possibly the
        // empty string.
        return text.toString();
    }
}
