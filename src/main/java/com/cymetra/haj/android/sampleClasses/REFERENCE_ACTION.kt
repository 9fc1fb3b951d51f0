package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

/**
 * Leave id null so autoGenerate supplies the key; owner defaults to "man".
 */
data class REFERENCE_ACTION(
    @ColumnInfo var action_number: Int,
    @ColumnInfo var title:String,
    @ColumnInfo var owner:String="man",
    @PrimaryKey(autoGenerate = true)var id:Int?=null)
