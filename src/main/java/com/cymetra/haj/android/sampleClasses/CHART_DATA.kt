/*
 * Plain holder of four integers, not mapped to any Room table.
 */
package com.cymetra.haj.android.sampleClasses

data class CHART_DATA(
    var index:Int,
    var act_id:Int,
    var done:Int,
    var counted:Int
)
