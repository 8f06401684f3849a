// Stand-in for the Naver login SDK (NaverIdLoginSDK): no sign-in service here, so every sign-in ends as cancelled.
package com.navercorp.nid

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.navercorp.nid.oauth.OAuthLoginCallback

object NaverIdLoginSDK {
    private var clientId: String? = null

    /** 로그인된 적이 없으므로 토큰도 없다 */
    fun getAccessToken(): String? = null

    /**
     * Keeps only clientId, where the real SDK also keeps the secret and name for its sign-in
     * requests.
     */
    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        this.clientId = clientId
    }

    /** 로그인 서비스가 없으므로 사용자가 취소한 것과 같은 결과를 돌려준다 */
    fun authenticate(context: Context, callback: OAuthLoginCallback) {
        Handler(Looper.getMainLooper()).post {
            if (clientId.isNullOrEmpty()) {
                callback.onError(-1, "not initialized")
            } else {
                callback.onFailure(-1, "user_cancel")
            }
        }
    }
}
