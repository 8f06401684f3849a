/*
 * Mutable holder for an unlock response; every field is a nullable String that stays null until
 * set.
 */
package com.ixvatix.membership.network.data

class APIBuyselfUnlockData {
    var RES_CD: String? = null
    var RES_MSG: String? = null

    var STORE_CD: String? = null
    var STORE_NM: String? = null
    var PTN_CD: String? = null
    var IS_POSSIBLE: String? = null
    var SKT_YN: String? = null
    var CUPOINT_YN: String? = null
    var TRAN_FLAG: String? = null
}
