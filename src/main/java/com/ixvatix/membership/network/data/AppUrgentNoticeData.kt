/*
 * Notice title and contents; the title is read-only, contents reassignable.
 */
package com.ixvatix.membership.network.data

data class AppUrgentNoticeData (
    val notice_title:String?,
    var notice_contents:String?
    )
