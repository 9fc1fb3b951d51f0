/*
 * Room entity for table DATE_FROM whose only required field is title.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "DATE_FROM")
data class DATE_FROM(

    @ColumnInfo
    var title:String,
    @ColumnInfo
    var sync_status:String?=null,
    @ColumnInfo
    var sync_source_id:Int?=null,
    @PrimaryKey
    var id:Int?=null
)
