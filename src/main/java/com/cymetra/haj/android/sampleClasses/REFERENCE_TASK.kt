package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

/**
 * date defaults to the creation time in epoch milliseconds, stored as text.
 */
data class REFERENCE_TASK(
        @ColumnInfo var action_number: Int,
        @ColumnInfo var row_number:Int,
        @ColumnInfo var title:String,
        @ColumnInfo var owner:String="man",
        @PrimaryKey(autoGenerate = true) var id:Int?=null,
        @ColumnInfo var date:String?=System.currentTimeMillis().toString()
)
