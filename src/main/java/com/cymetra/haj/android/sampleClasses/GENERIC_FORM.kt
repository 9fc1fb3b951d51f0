/*
 * Data class for one form: title, position, category id, sync markers and an integer id.
 */
package com.cymetra.haj.android.sampleClasses

data class GENERIC_FORM(var title:String?="",var index:Int=0,var frm_cat_id:Int=0,var sync_id:String?,var sync_status: String?="",var id:Int
                         ) {
    constructor() : this("", 0,  0, "", "",0
    )
}
