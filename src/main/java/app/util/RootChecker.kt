/*
 * Treats the device as rooted when the build tags contain "test-keys" or any listed su or
 * Superuser path exists, and checks again on every isRooted read.
 */
package app.util

import android.content.Context
import android.os.Build
import java.io.File

/**
 * 루팅 단말 확인: 테스트 키로 빌드된 시스템이거나 su 실행 파일이 있으면 루팅으로 본다.
 */
class RootChecker(context: Context) {

    val isRooted: Boolean
        get() = Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }

    companion object {
        private val SU_PATHS = arrayOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
        )
    }
}
