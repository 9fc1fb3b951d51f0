/*
 * Mutable task record in which rules and rul_ids default to null, description to empty and done to
 * 0, so only the other fields must be passed.
 */
package com.cymetra.haj.android.sampleClasses

data class JOIN_TASK (
    var tsk_id: String?,
    var ref_id: Int?,
    var title: String?,
    var rules: String? = null,
    var rul_ids: String? = null,
    var act_id : Int?,
    var index: Int?,
    var description: String? = "",
    var done: Int? = 0,
)
