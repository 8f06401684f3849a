/*
 * Receives the TNK point-withdrawal result and only logs it, printing null when no result comes
 * back.
 */
package com.ixvatix.membership.common

import android.content.Context
import app.util.Logger
import com.tnkfactory.ad.ServiceCallback

/**
 * TNK 포인트 회수(회원 탈퇴) 결과 - 웹에 돌려줄 값이 없으므로 결과만 로그로 남긴다
 */
class WithdrawPointsCallback : ServiceCallback() {
    override fun onReturn(context: Context, result: Any?) {
        Logger.logDebug("TnkSession withdrawPoints onReturn : $result")
    }
}
