/*
 * Room entity for the rule table, keyed by title. makeJson sends only the title, and setSyncParams
 * overwrites both sync columns in one call.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject

@Entity(tableName = "rule")
data class RULE (
        @PrimaryKey var title: String = "",
        @ColumnInfo var sync_id: String = "",
        @ColumnInfo var sync_status: String = ""
) {

    fun makeJson(): JSONObject {
        val objJRule = JSONObject()
        // Neither sync column is written to the JSON.
        objJRule.put("title", title)
        return objJRule
    }


    fun setSyncParams(syncId: String, syncStatus: String) {
        this.sync_id = syncId
        this.sync_status = syncStatus
    }

}
