/*
 * Room entity for the "phone" table: id and number, plus nullable sync fields that setSyncParams
 * fills later and makeJson leaves out.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject

@Entity(tableName = "phone")
data class PHONE
(
    @PrimaryKey
    var id: String,
    @ColumnInfo
    var number: String,
    @ColumnInfo
    var sync_id: String? = null,
    @ColumnInfo
    var sync_status: String? = null
)
{
    // No-argument constructor sets both id and number to a comma and leaves the sync fields null.
    constructor() : this(",",",",null, null)

    fun makeJson(): JSONObject {
        var o = JSONObject()
        o.put("id", id)
        o.put("number", number)
        return o
    }

    fun setSyncParams(syncId: String, syncStatus: String) {
        this.sync_id = syncId
        this.sync_status = syncStatus
    }

}
