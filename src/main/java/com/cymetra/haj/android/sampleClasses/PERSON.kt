/*
 * Holds one row of the person Room table, keyed by id, and turns it into a JSONObject. sync_id and
 * sync_status stay on the row only; setSyncParams changes them together, and they are not written
 * to the JSON.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject

@Entity(tableName = "person")
data class PERSON(

    @ColumnInfo
    var name: String?,

    @ColumnInfo
    var family: String?,


    @ColumnInfo
    var pg: String?,

    @ColumnInfo
    var pid: String,


    @ColumnInfo
    var pt: String?,

    @ColumnInfo
    var mecca_name: String?,


    @ColumnInfo
    var line: Int?,

    @ColumnInfo
    var maktab: Int?,

    @ColumnInfo
    var color: String?,

    @ColumnInfo
    var medina_order: String?,

    @ColumnInfo
    var medina_name: String?,

    @ColumnInfo
    var sync_id: String? = null,

    @ColumnInfo
    var sync_status: String? = null,

    @PrimaryKey
    var id: String
) {

    /**
     * Writes the eleven data columns plus id under their own names. Null columns drop out because
     * JSONObject.put with null removes the key, but pid and id are non-null and always appear.
     */
    fun makeJson(): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        json.put("family", family)
        json.put("pg", pg)
        json.put("pid", pid)
        json.put("pt", pt)
        json.put("mecca_name", mecca_name)
        json.put("line", line)
        json.put("maktab", maktab)
        json.put("color", color)
        json.put("medina_order", medina_order)
        json.put("medina_name", medina_name)
        json.put("id", id)
        return json
    }

    fun setSyncParams(syncId: String, syncStatus: String) {
        this.sync_id = syncId
        this.sync_status = syncStatus
    }

    /**
     * Arguments follow the primary constructor's order: text columns get empty strings, line and
     * maktab get 0, and sync_id, sync_status and id are empty strings rather than null.
     */
    constructor() : this(
        "",
        "", "",  "", "", "", 0, 0, "","","","", "", ""
    )
}
