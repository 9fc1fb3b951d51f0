/*
 * Room row for the ACTION_CATEGORY table; title and ifm must be given, while id and the two sync
 * columns default to null.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ACTION_CATEGORY")
data class ACTION_CATEGORY(
    @ColumnInfo var title: String,
    @ColumnInfo var ifm: Int,
    @ColumnInfo var sync_source_id: Int? = null,
    @ColumnInfo var sync_status: String? = null,
    @PrimaryKey var id: Int? = null,
)
