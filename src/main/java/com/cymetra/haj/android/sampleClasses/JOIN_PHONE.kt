/*
 * Phone-number record whose no-argument constructor sets all five fields to empty strings.
 */
package com.cymetra.haj.android.sampleClasses

data class JOIN_PHONE(
    var name:String?,
    var family:String?,
    var number:String?,
    var pt:String?,
    var id:String
) {
    constructor() : this("", "", "", "", "")
}
