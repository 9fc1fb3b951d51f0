/*
 * Room entity for the skn_action table, keyed by id. makeJson builds the JSON payload from the
 * content fields, and setSyncParams stores the sync id and status together.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject

@Entity(tableName = "skn_action")
data class SKN_ACTION(
    @ColumnInfo var title: String? = "",
    @ColumnInfo var index: Int? = null,
    @ColumnInfo var act_cat_id: Int? = null,
    @ColumnInfo var sync_id: String?,
    @ColumnInfo var sync_status: String? = "",
    @PrimaryKey var id: Int
) {

    // Empty instance with numeric fields set to 0 instead of null
    constructor() : this("", 0, 0, "", "", 0)

    fun makeJson(): JSONObject {
        val objJRule = JSONObject()
        objJRule.put("title",title)
        // A null value passed to JSONObject.put removes the key, so a null index or act_cat_id is
        // left out of the JSON entirely.
        objJRule.put("index", index)
        objJRule.put("act_cat_id", act_cat_id)
        // The primary key goes out under the name act_id, not id.
        objJRule.put("act_id", id)
        return objJRule
    }

    fun setSyncParams(syncId: String, syncStatus: String) {
        this.sync_id = syncId
        this.sync_status = syncStatus
    }
}
