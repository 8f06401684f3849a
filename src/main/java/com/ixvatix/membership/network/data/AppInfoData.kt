/*
 * Carries platform, version, modTyp, notice title and content, android and ios strings, and an
 * interval.
 */
package com.ixvatix.membership.network.data

data class AppInfoData (
    var platForm : String?,
    var appVer : String?,
    var modTyp : String?,
    var noticeTitle : String?,
    var noticeCnts : String?,

    var android : String?,
    var ios : String?,

    var interval : Int
)
