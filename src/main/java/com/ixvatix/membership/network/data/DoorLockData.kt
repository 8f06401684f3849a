/*
 * Every field is a nullable, mutable String, so each value may be absent or replaced after
 * construction.
 */
package com.ixvatix.membership.network.data

data class DoorLockData(
    var RES_CD: String?,
    var RES_MSG: String?,
    var SKT_YN: String?,
    var CUPOINT_YN: String?,
    var IS_POSSIBLE: String?,
    var STORE_NM: String?,
    var STORE_CD: String?,
    var PTN_CD: String?,
    var TRAN_FLAG: String?,
)
