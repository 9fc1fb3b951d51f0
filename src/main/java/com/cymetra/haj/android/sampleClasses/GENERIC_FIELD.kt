/*
 * Data class for one field entry: ids, position, datatype, score, sync markers and value.
 */
package com.cymetra.haj.android.sampleClasses

data class GENERIC_FIELD(
        var title: String? = "",
        var frm_cat_id: Int? = 0,
        var frm_id: Int? = 0,
        var index: Int? = 0,
        var datatype: String? = "",
        var score: Int? = 0,
        var sync_id: String?,
        var sync_status: String? = "",
        var id: String,
        var value:String
) {
    /**
     * No-argument form fills every property with an empty string or zero.
     */
    constructor() : this("", 0, 0, 0, "", 0, "", "","","")
}
