/*
 * Maps a place row for Room, keeping descriptive text columns alongside sync bookkeeping fields.
 * makeJson turns the descriptive fields into a JSONObject, while setSyncParams updates the sync
 * pair on the same instance.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject

@Entity(tableName = "place")
data class PLACE(
        @PrimaryKey var id: Int,
        @ColumnInfo var name:String?,
        @ColumnInfo var latlon:String?,
        @ColumnInfo var type:String?,
        @ColumnInfo var icon:String?,
        @ColumnInfo var description:String?,
        @ColumnInfo var photo:String?,
        @ColumnInfo var address:String?,
        @ColumnInfo var number:String?,
        @ColumnInfo var sync_id:String?,
        @ColumnInfo var sync_status:String?) {

    /**
     * Defaults id to 0 and every text column to an empty string, not null.
     */
    constructor() : this(0, "", "", "", "", "", "","", "", "", "")

    /**
     * Sync fields are left out, so the output holds only place data.
     */
    fun makeJson() : JSONObject{
        var json = JSONObject()
        json.put("id",id)
        json.put("name",name)
        json.put("latlon",latlon)
        json.put("type",type)
        json.put("icon",icon)
        json.put("description",description)
        json.put("photo",photo)
        json.put("address",address)
        json.put("number",number)
        return json
    }

    fun setSyncParams(syncId:String,syncStatus:String){
        this.sync_id = syncId
        this.sync_status = syncStatus
    }


}
