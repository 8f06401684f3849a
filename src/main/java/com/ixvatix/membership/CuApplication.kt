/*
 * Stores the application context in a static field at startup, then initialises MAXY with the
 * ANDROID_ID. appApplication must be set first because getDeviceId reads it; reading it before
 * onCreate throws.
 */
package com.ixvatix.membership

import android.app.Application
import android.content.Context
import ae.DeviceInfo
import kr.co.lorsanix.mpas.MAXY

class CuApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appApplication = applicationContext
        // MAXY 초기화: 라이선스 키는 없음
        MAXY.getInstance().init(this, "", Companion.getDeviceId(), "0", "")
    }

    companion object {
        /** 앱 Context (PrefStore 등에서 사용) */
        @JvmStatic
        lateinit var appApplication: Context

        /** 단말 ID (ANDROID_ID) */
        @JvmStatic
        fun getDeviceId(): String = DeviceInfo.getDeviceId(appApplication)
    }
}
