/*
 * Stores a task row in the Room table kgz_task and builds a JSONObject from its content fields,
 * leaving sync_id and sync_status out of it. setSyncParams sets both sync fields together.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "kgz_task")
data class KGZ_TASK(
        @ColumnInfo var title: String? = "",
        @ColumnInfo var index: Int? = null,
        @ColumnInfo var act_id: Int? = null,
        @ColumnInfo var rul_ids: String? = "",
        @ColumnInfo var dte_id: Int? = null,
        @ColumnInfo var days: Int? = null,
        @ColumnInfo var score: Int? = null,
        @ColumnInfo var sync_id: String? = "",
        @ColumnInfo var sync_status: String? = "",
        @PrimaryKey var id: Int = 0
) {

    /**
     * Unlike the parameter defaults, the numeric fields start at 0 here, not null.
     */
    constructor() : this("", 0, 0, "", 0, 0, 0, "", "", 0)

    @Throws(JSONException::class)
    fun makeJson(): JSONObject {

        val json = JSONObject()

        // A null field passed to put removes its key, so null values are left out of the JSON.
        json.put("title", title)
        json.put("index", index)
        json.put("act_id", act_id)
        json.put("rul_ids", rul_ids)
        json.put("dte_id", dte_id)
        json.put("days", days)
        json.put("score", score)

        json.put("id", id)

        return json
    }

    fun setSyncParams(syncId:String, syncStatus: String){
        sync_id = syncId
        sync_status = syncStatus
    }

}
