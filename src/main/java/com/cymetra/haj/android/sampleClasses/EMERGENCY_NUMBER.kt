/*
 * Plain data class pairing a number string with a name.
 */
package com.cymetra.haj.android.sampleClasses

data class EMERGENCY_NUMBER(
    var number:String,
    var name:String
)
