/*
 * Stores an action row in the Room table kgz_action and builds a JSONObject from its content
 * fields; sync_id and sync_status stay only in the row.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "kgz_action")
data class KGZ_ACTION(
        @ColumnInfo var title: String? = "",
        @ColumnInfo var index: Int? = null,
        @ColumnInfo var act_cat_id: Int? = null,
        @ColumnInfo var sync_id: String?,
        @ColumnInfo var sync_status: String? = "",
        @PrimaryKey var id: Int
) {

    /**
     * Fills index, act_cat_id and id with 0 instead of null.
     */
    constructor() : this("", 0, 0, "", "", 0)

    @Throws(JSONException::class)
    fun makeJson(): JSONObject {

        val json = JSONObject()

        json.put("title", title)
        json.put("index", index)
        json.put("act_cat_id", act_cat_id)
        // The primary key is sent under act_id, not id.
        json.put("act_id", id)

        return json
    }

    fun setSyncParams(syncId:String, syncStatus: String){
        sync_id = syncId
        sync_status = syncStatus
    }
}
