/*
 * Mutable holder for one item response: result code and message, scan and item identifiers,
 * prices, quantities and discounts.
 */
package com.ixvatix.membership.network.data

class APIBuyselfWineData {

    var RES_CD: String? = null   //결과 CODE
    var RES_MSG: String? = null   //결과 메시지

    var TAX_ID: String? = null
    /**
     * Int fields start at 0, not null, so a missing value reads as zero.
     */
    var SALE_PRICE: Int = 0
    /**
     * Only this numeric field is nullable, starting as null.
     */
    var ITEM_WONGA_CHK_AMT: Double? = null
    var DRUG_MAX_QTY: Int = 0
    var SALE_QTY: Int = 0

    // 스캔정보
    var SCAN_CD: String? = null  // 스캔번호
    var SCAN_CD_TY: String? = null  // 바코드 종류구분
    var ITEM_CD: String? = null //상품 코드
    var ITEM_NM: String? = null  //상품명


    var MEDI_YN: String? = null
    var CLASS_CD: String? = null
    var ITEM_SPEC: String? = null
    var EVENT_MSG: String? = null
    var EVENT_TITLE: String? = null

    var CARD_BIN_INFO: String? = null


    var SALE_AMT: Int = 0
    var POS_DC_QTY: Int = 0
    var POS_DC_AMT: Int = 0
    var POS_DC_ID: String? = null
    var TIME_ITEM_YN: String? = null
    var INPUT_TY: String? = null

}
