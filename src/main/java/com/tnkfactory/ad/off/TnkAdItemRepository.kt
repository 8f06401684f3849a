/*
 * Process-wide singleton holding ad state as StateFlows: loading and update flags, ad and banner
 * lists, reward filter, curation and publisher info.
 */
package com.tnkfactory.ad.off

import com.tnkfactory.ad.TnkRwdFilter
import com.tnkfactory.ad.off.data.AdListVo
import com.tnkfactory.ad.rwd.BannerItem
import com.tnkfactory.ad.rwd.PubInfo
import com.tnkfactory.ad.rwd.data.view.AdListCuration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object TnkAdItemRepository {
    val _stateUpdate = MutableStateFlow(false)
    val stateUpdate: StateFlow<Boolean> = _stateUpdate // 외부에서는 get만 가능하도록 관리

    val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    val _adList = ArrayList<AdListVo>()
    /**
     * Typed read-only but backed by _adList; editing that list in place emits nothing, since the
     * flow's value stays the same instance.
     */
    val adList: StateFlow<ArrayList<AdListVo>> = MutableStateFlow(_adList)

    val _bannerList = ArrayList<BannerItem>()
    val bannerList = MutableStateFlow(_bannerList)

    var _rwdFilter = TnkRwdFilter()
    /**
     * Reassigning _rwdFilter later leaves rwdFilter holding the initial object.
     */
    var rwdFilter = MutableStateFlow(_rwdFilter)

    var _curation = ArrayList<AdListCuration>()
    var curation = MutableStateFlow(_curation)

    var _pubInfo = PubInfo()
    var pubInfo = MutableStateFlow(_pubInfo)

}
