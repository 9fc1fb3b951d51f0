/*
 * Room entity for table b3_ahkam_form_category, with a title, two sync columns and an integer
 * primary key.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "b3_ahkam_form_category")
data class B3_AHKAM_FORM_CATEGORY(
    @ColumnInfo
    var title: String?="",

    @ColumnInfo
    var sync_id: String?,
    @ColumnInfo
    var sync_status: String?="",

    @PrimaryKey
    var id: Int
){
    /**
     * Fills every column with an empty string or 0.
     */
    constructor() : this("", "", "", 0)

    /**
     * The primary key goes out under the key act_id rather than id, and both sync fields are left
     * out.
     */
    @Throws(JSONException::class)
    fun makeJson():JSONObject{
        val json=JSONObject()
        json.put("title",this.title)
        json.put("act_id",this.id)

        return json
    }

    fun setSyncParams(syncId:String, syncStatus:String){
        this.sync_id=syncId
        this.sync_status=syncStatus
    }
}
