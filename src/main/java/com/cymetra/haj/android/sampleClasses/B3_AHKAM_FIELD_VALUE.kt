/*
 * Room entity for one submitted value in the b3_ahkam_field_value table, tied to a category, form
 * and field by three integer ids. makeJson exports the value, both dates and the id, but leaves
 * out usr_id, sync_id and sync_status; setSyncParams sets those last two together.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "b3_ahkam_field_value")
data class B3_AHKAM_FIELD_VALUE(

    @ColumnInfo
    var frm_cat_id: Int?,

    @ColumnInfo
    var frm_id: Int?,

    @ColumnInfo
    var fld_id: Int?,

    @ColumnInfo
    var value: String?,

    @ColumnInfo
    var date_submitted: String?,

    @ColumnInfo
    var usr_id: String?,

    @ColumnInfo
    var date_synced: String?,

    @ColumnInfo
    var sync_id: String?,

    @ColumnInfo
    var sync_status: String? = "",

    @PrimaryKey
    var id: String


) {
    /**
     * Every column, the nullable ones included, starts as 0 or an empty string, so id begins as
     * "".
     */
    constructor() : this(0,0,0,"","","","", "","","")

    @Throws(JSONException::class)
    fun makeJson() : JSONObject {
        val json = JSONObject()
        json.put("frm_cat_id", frm_cat_id)
        json.put("frm_id", frm_id)
        json.put("fld_id", fld_id)
        // A null value or date removes that key rather than writing a JSON null.
        json.put("value", value)
        json.put("date_submitted", date_submitted)
        json.put("date_synced", date_synced)
        json.put("id", id)
        return json
    }

    fun setSyncParams(syncId: String, syncStatus: String) {
        this.sync_id = syncId
        this.sync_status = syncStatus
    }
}
