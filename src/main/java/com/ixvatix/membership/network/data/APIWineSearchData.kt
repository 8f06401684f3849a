/*
 * Holds an execution time and an optional nested identifier record.
 */
package com.ixvatix.membership.network.data

class APIWineSearchData {

    var exec_time: String? = null
    var data: wineData? = null

    /**
     * Inner, so each instance needs an enclosing APIWineSearchData object.
     */
    inner class wineData {

        var scan_cd: String? = null
        var wine_id: String? = null
        var vintage: String? = null
        var request_id: String? = null
    }
}
