/*
 * Stores a user's task record as a Room row in the skn_task_user table and turns it into a
 * JSONObject for sending. makeJson leaves out sync_id and sync_status; setSyncParams sets those
 * two afterwards.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject

@Entity(tableName = "skn_task_user")
data class SKN_TASK_USER(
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
    var id: String,
) {

    /**
     * Passes every value explicitly, so a row built this way gets an empty date_submited instead
     * of the current time, an empty id, and tsk_id 0 instead of null.
     */
    constructor() : this(
        0, "", 0, "",
        0, "", "", "", "", ""
    )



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


}
