/*
 * Holds an SOS call as a Room row in the sos table, with its coordinates, call type and saved
 * flag. makeJson turns it into a JSONObject but leaves out the sync fields that setSyncParams
 * fills in.
 */
package com.cymetra.haj.android.sampleClasses

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject

@Entity(tableName = "sos")
data class SOS_CALL(

    @ColumnInfo
    var lat: String,
    @ColumnInfo
    var lon: String,
    @ColumnInfo
    var gps_type: String,
    @ColumnInfo
    var sos_type: String,
    @ColumnInfo
    var national_number: String,
    @ColumnInfo
    var saved: Int = 0,
    @ColumnInfo
    var sync_id: String?,
    @ColumnInfo
    var sync_status: String?,
    @PrimaryKey(autoGenerate = true)
    var id: Int
) {

    /**
     * Sets id to 0, which Room's autoGenerate treats as not set, so inserting this object gets a
     * new key.
     */
    constructor() : this(
        "", "", "", "", "",
        0, "", "",0)


    fun makeJson(): JSONObject {
        val json = JSONObject()

        json.put("lat", lat)
        json.put("lon", lon)
        json.put("gps_type", gps_type)
        json.put("sos_type", sos_type)
        json.put("national_number", national_number)
        json.put("saved", saved)
        json.put("id", id)

        return json

    }

    fun setSyncParams(syncId: String, syncStatus: String) {
        this.sync_id = syncId
        this.sync_status = syncStatus
    }

}
