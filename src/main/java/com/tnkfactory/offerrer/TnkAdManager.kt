/*
 * Registers the CU header and toolbar classes through TnkOfferwall.setCustomUI, and opens the
 * offerwall screen by delegating to TnkEmbedActivity.start; the two calls share no state here.
 */
package com.tnkfactory.offerrer

import android.content.Context
import com.tnkfactory.ad.TnkOfferwall
import com.tnkfactory.offerrer.component.TnkAdListHeaderCu
import com.tnkfactory.offerrer.component.TnkAdListToolbarCu
import com.tnkfactory.offerrer.scene.TnkEmbedActivity

/**
 * 앱 전용 오퍼월 구성: CU 헤더와 툴바를 등록하고 오퍼월 화면을 연다.
 */
object TnkAdManager {

    fun setCustomClass() {
        TnkOfferwall.setCustomUI(TnkAdListHeaderCu::class.java, TnkAdListToolbarCu::class.java)
    }

    fun startEmbedActivity(context: Context) {
        TnkEmbedActivity.start(context)
    }
}
