/*
 * Holds one row of the kgz_task_user Room table and turns it into a JSONObject. The sync id and
 * sync status are stored on the row and set together through setSyncParams, but they are never
 * added to the JSON.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject

@Entity(tableName = "kgz_task_user")
data class KGZ_TASK_USER(
    @ColumnInfo
    var act_id: Int?,

    @ColumnInfo
    var description: String? = "",

    @ColumnInfo
    var done: Int? = 0,

    @ColumnInfo
    var usr_id: String? = "",

    @ColumnInfo
    var tsk_id: Int? = null,

    @ColumnInfo
    var sync_status: String? = "",

    @ColumnInfo
    var date_synced: String? = "",

    @ColumnInfo
    var sync_id: String? = null,

    @ColumnInfo
    var date_submited: String? = System.currentTimeMillis().toString(),

    @PrimaryKey
    var id: String
) {

    /**
     * Copies every column except sync_id and sync_status under its own name. A null column leaves
     * its key out, since JSONObject.put with null removes the mapping.
     */
    fun makeJson(): JSONObject {
         val json = JSONObject()
        json.put("act_id", act_id)
        json.put("description", description)
        json.put("done", done)
        json.put("usr_id", usr_id)
        json.put("tsk_id", tsk_id)
        json.put("date_synced", date_synced)
        json.put("date_submited", date_submited)
        json.put("id", id)
        return json
    }

    fun setSyncParams(syncId: String, syncStatus: String) {
        this.sync_id = syncId
        this.sync_status = syncStatus
    }

    /**
     * Fills every column with 0 or an empty string, so date_submited is empty here instead of the
     * current-millis default, and tsk_id is 0 rather than null.
     */
    constructor() : this(
        0,
        "", 0,
        "", 0, "", "", "", "", ""
    )
}
