// Stand-in for the TNK reward-ad SDK's publisher info and banner records (PubInfo, BannerItem).
package com.tnkfactory.ad.rwd

class PubInfo {
    var pnt_unit: String = "P"
}

class BannerItem
