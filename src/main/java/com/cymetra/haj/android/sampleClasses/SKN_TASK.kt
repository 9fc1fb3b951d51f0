/*
 * Room entity for the skn_task table, keyed by id. makeJson turns every field except the two sync
 * columns into a JSON payload, and setSyncParams overwrites those two columns together.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject

@Entity(tableName = "skn_task")
data class SKN_TASK(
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
){

    // Empty instance with numeric fields set to 0 instead of null
    constructor() : this("", 0, 0, "", 0, 0, 0, "", "", 0)

    fun makeJson(): JSONObject {
        val objJRule = JSONObject()
        objJRule.put("title", title)
        // Any of the nullable Int fields that are null are dropped from the JSON, because put with
        // a null value removes the key. The no-arg constructor gives 0 instead.
        objJRule.put("index", index)
        objJRule.put("act_id", act_id)
        // rul_ids is a single String and is copied into the JSON as is, without being split.
        objJRule.put("rul_ids", rul_ids)
        objJRule.put("dte_id", dte_id)
        objJRule.put("days", days)
        objJRule.put("score", score)
        // Unlike SKN_ACTION, the primary key here goes out under the name id.
        objJRule.put("id", id)
        return objJRule
    }


    fun setSyncParams(syncId: String, syncStatus: String) {
        this.sync_id = syncId
        this.sync_status = syncStatus
    }
}
