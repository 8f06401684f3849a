// Stand-in for the outside Tmoney app's bound service (com.tmoney.action.TMONEY_AIDL_SERVICE): answers USER_INFO, MEMBERSHIP_INFO and MEMBERSHIP_ISSUES from the card it holds.
package tmoney

import android.os.Bundle

/** 티머니 앱의 사용자 카드 상태(cardStatus "00" = 정상)와 멤버십 카드, 멤버십 발급 카드 번호 대역(issuerBin) */
class TmoneyAppService(
    var cardStatus: String,
    var cardId: String,
    var balance: Int,
    var membershipCardId: String?,
    private val issuerBin: String
) : TmoneyService.TmoneyServiceStub() {

    private val callbacks = mutableListOf<TmoneyCallback>()
    private var issued = 0

    override fun registerCallback(callback: TmoneyCallback?): Boolean = callback != null && callbacks.add(callback)

    override fun unregisterCallback(callback: TmoneyCallback?) {
        callbacks.remove(callback)
    }

    override fun request(bundle: Bundle) {
        val answer = Bundle()
        var resultCode = 0
        var msg = "정상 처리"
        if (bundle.getString("APP_CODE").isNullOrEmpty() || bundle.getString("APP_KEY").isNullOrEmpty()) {
            resultCode = -1
            msg = "인증 정보가 없습니다."
        } else when (bundle.getString("COMMAND")) {
            "USER_INFO" -> {
                answer.putString("CARD_STATUS", cardStatus)
                answer.putString("CARD_ID", cardId)
                answer.putInt("BALANCE", balance)
                if (cardStatus != "00") msg = "등록된 교통카드가 없습니다."
            }
            "MEMBERSHIP_INFO" -> {
                answer.putString("MEMBERSHIP_STATUS", cardStatus)
                answer.putString("MEMBERSHIP_CARD_ID", membershipCardId ?: "")
            }
            "MEMBERSHIP_ISSUES" -> {
                if (cardStatus == "00" && !bundle.getString("MEMBERSHIP_ISSUES_DATA").isNullOrEmpty()) {
                    membershipCardId = issuerBin + String.format("%08d", ++issued)
                    answer.putString("MEMBERSHIP_STATUS", "00")
                    answer.putString("MEMBERSHIP_CARD_ID", membershipCardId)
                } else {
                    answer.putString("MEMBERSHIP_STATUS", "01")
                    msg = "멤버십 발급에 실패했습니다."
                }
            }
            else -> {
                resultCode = -2
                msg = "지원하지 않는 요청입니다."
            }
        }
        callbacks.toList().forEach { it.onTmoneyResponse(resultCode, msg, answer) }
    }
}
