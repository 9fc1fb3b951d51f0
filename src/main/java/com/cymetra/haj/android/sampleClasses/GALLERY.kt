/*
 * Plain data class holding two Int fields and a name.
 */
package com.cymetra.haj.android.sampleClasses

data class GALLERY(
    var thumbnail:Int,
    var image:Int,
    var name:String
)
