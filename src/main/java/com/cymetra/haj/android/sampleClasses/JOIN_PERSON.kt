/*
 * Mutable person record in which every field except pid and id may be null; sync_id and
 * sync_status default to null.
 */
package com.cymetra.haj.android.sampleClasses

data class JOIN_PERSON(
    var name : String?,
    var family : String?,
    var pg : String?,
    var pid : String,
    var pt : String?,
    var mecca_name : String?,
    var line : Int?,
    var maktab : Int?,
    var color : String?,
    var medina_order: String?,
    var medina_name : String?,
    var sync_id : String? = null,
    var sync_status : String? = null,
    var id : String,
    var managerName : String?) {

    /**
     * Sets every String field to empty, including sync_id and sync_status, and leaves line, maktab
     * and color null.
     */
    constructor() : this("", "", "", "", "", "", null, null, null, "", "", "", "", "", "")
}
