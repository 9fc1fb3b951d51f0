package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

/**
 * Leave id null so autoGenerate supplies the key on insert.
 */
data class REFERENCE_COLLECTION(
    @ColumnInfo var collection_number: Int,
    @ColumnInfo var title:String,
    @PrimaryKey(autoGenerate = true) var id:Int?=null)
