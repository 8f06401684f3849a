/*
 * Platform and app version are read-only; only modTyp can be reassigned.
 */
package com.ixvatix.membership.network.data

data class AppVersionData (
    val platForm : String?,
    val appVer : String?,
    var modTyp : String?
    )
