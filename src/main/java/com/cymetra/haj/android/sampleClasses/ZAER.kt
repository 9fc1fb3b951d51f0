/*
 * Defines a Room entity mapping each row of the ZAER table, keyed by a string id.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Column names follow the property names; only sync_source_id and sync_status are nullable,
 * defaulting to null when omitted, so every other column must be supplied.
 */
@Entity(tableName = "ZAER")
data class ZAER(
    @ColumnInfo var firs_name:String,
    @ColumnInfo var last_name:String,
    @ColumnInfo var pg:String,
    @ColumnInfo var pid:String,
    @ColumnInfo var manager_id:String,
    @ColumnInfo var line:Int,
    @ColumnInfo var color:Int,
    @ColumnInfo var maktab_id:Int,
    @ColumnInfo var hotels:String,
    @ColumnInfo var rul_id:Int,
    @ColumnInfo var phone:String,
    @ColumnInfo var act_cat_id:Int,
    @ColumnInfo var sync_source_id:Int? = null,
    @ColumnInfo var sync_status:String? = null,
    @PrimaryKey var id:String
    )
