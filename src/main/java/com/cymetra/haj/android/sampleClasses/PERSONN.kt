/*
 * Room entity for the "personn" table, one row per record keyed by the string _id, with each
 * constructor property stored as its own column.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every property is non-null and has no default, so each row must supply all fourteen values.
 */
@Entity(tableName = "personn")
data class PERSONN
(
    @PrimaryKey
    var _id : String,
    @ColumnInfo
    var pid: String,
    @ColumnInfo
    var pg: Int,
    @ColumnInfo
    var name: String,
    @ColumnInfo
    var family: String,
    @ColumnInfo
    var manager_id: String,
    @ColumnInfo
    var type: Int,
    @ColumnInfo
    var line: Int,
    @ColumnInfo
    var color: Int,
    @ColumnInfo
    var mecca_id: String,
    @ColumnInfo
    var medina_id: String,
    @ColumnInfo
    var maktab_id: String,
    @ColumnInfo
    var arafat_id: String,
    @ColumnInfo
    var mena_id: String
)
