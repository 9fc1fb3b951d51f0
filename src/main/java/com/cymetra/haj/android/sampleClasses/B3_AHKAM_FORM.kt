/*
 * Room entity for rows of table b3_ahkam_form, each tied to a category through frm_cat_id.
 * makeJson exports only title, id, index and frm_cat_id, while setSyncParams writes the two sync
 * columns.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "b3_ahkam_form")
data class B3_AHKAM_FORM(
    @ColumnInfo
    var title: String?="",
    @ColumnInfo
    var index: Int=0,
    @ColumnInfo
    var frm_cat_id: Int=0,
    @ColumnInfo
    var sync_id: String?,
    @ColumnInfo
    var sync_status: String?="",

    @PrimaryKey
    var id: Int
){
    /**
     * No-argument constructor with every column empty or zero, so id defaults to 0.
     */
    constructor() : this("", 0, 0, "", "", 0)

    /**
     * Neither sync field is written, so values set by setSyncParams never appear in this JSON.
     */
    @Throws(JSONException::class)
    fun makeJson():JSONObject{
        val json=JSONObject()
        json.put("title",this.title)
        json.put("id",this.id)
        json.put("index",this.index)
        json.put("frm_cat_id",this.frm_cat_id)

        return json
    }

    fun setSyncParams(syncId:String, syncStatus:String){
        this.sync_id=syncId
        this.sync_status=syncStatus
    }
}
