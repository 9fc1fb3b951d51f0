/*
 * Room entity row for the b3_ahkam_field table, with JSON export and sync bookkeeping. makeJson
 * sends only the field's content and its id, while setSyncParams records sync_id and sync_status,
 * which never enter the JSON.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "b3_ahkam_field")
data class B3_AHKAM_FIELD(
    @ColumnInfo
    var title: String? = "",

    @ColumnInfo
    var frm_cat_id: Int? = 0,

    @ColumnInfo
    var frm_id: Int? = 0,

    @ColumnInfo
    var `index`: Int? = 0,

    @ColumnInfo
    var datatype: String? = "",

    @ColumnInfo
    var score: Int? = 0,

    @ColumnInfo
    var sync_id: String?,

    @ColumnInfo
    var sync_status: String? = "",

    @PrimaryKey
    var id: String

) {
    /**
     * No-argument form that fills every column with zero or an empty string, so each instance
     * built this way has primary key "" until id is assigned.
     */
    constructor() : this("", 0,0,0,"",0,"","","")

    @Throws(JSONException::class)
    fun makeJson() : JSONObject {
        val json = JSONObject()
        // A null column drops its key from the JSON, since JSONObject.put with a null value
        // removes the mapping.
        json.put("title", this.title)
        json.put("id", this.id)
        json.put("frm_cat_id", this.frm_cat_id)
        json.put("frm_id", this.frm_id)
        json.put("index", this.`index`)
        json.put("datatype", this.datatype)
        json.put("score", this.score)
        return json
    }

    fun setSyncParams(syncId: String, syncStatus: String) {
        this.sync_id = syncId
        this.sync_status = syncStatus
    }
}
