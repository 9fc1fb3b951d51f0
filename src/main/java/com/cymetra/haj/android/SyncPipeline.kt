/*
 * Uploads local rows not yet marked SYNCED to the sync endpoint and applies the records the server
 * sends back, using reflection to reach per-table DAO functions and model classes. start builds a
 * change_list from every table in tablesMap and posts it. handleSyncResponse inserts or deletes
 * the returned records, collects their sync_ids in successList and posts them through
 * sendSuccessListToServer. That reply goes back into handleSyncResponse, so the exchange repeats
 * until the server returns an empty list or status 3. When the server reports affected or
 * verified, every id held in successList is marked SYNCED locally.
 */
package com.cymetra.haj.android

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.sqlite.db.SimpleSQLiteQuery

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.gson.Gson
import com.cymetra.haj.android.database.Database_haj

import kotlin.reflect.full.declaredMemberFunctions
import kotlin.reflect.full.functions

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SyncPipeline(var context: Context) {
    /**
     * The constant names are written as text into SQL, so sync_status columns compare against
     * strings such as 'SYNCED'.
     */
    enum class Sync_status {
        SYNCED,
        UNSYNCED,
        SYNCING
    }


    data class SyncObject(var tableName: String, var query: String)

    /**
     * Keys are SQL table names and also the suffix of DAO function names; values are simple class
     * names under sampleClasses used for Gson decoding, e.g. "sos" resolves to
     * sampleClasses.SOS_CALL.
     */
    val tablesMap = hashMapOf(
        "kgz_task" to "KGZ_TASK",
        "kgz_task_user" to "KGZ_TASK_USER",
        "kgz_action" to "KGZ_ACTION",
        "skn_task" to "SKN_TASK",
        "skn_task_user" to "SKN_TASK_USER",
        "skn_action" to "SKN_ACTION",
        "person" to "PERSON",
        "phone" to "PHONE",
        "rule" to "RULE",
        "sos" to "SOS_CALL",
        "place" to "PLACE",
        "b3_ahkam_form_category" to "B3_AHKAM_FORM_CATEGORY",
        "b3_ahkam_form" to "B3_AHKAM_FORM",
        "b3_ahkam_field" to "B3_AHKAM_FIELD",
        "b3_ahkam_field_value" to "B3_AHKAM_FIELD_VALUE"
    )

    /**
     * successList lives for the whole instance and is shared by every response round; a table's
     * entry is replaced each time that table appears, and markSyncingsAsSync reads whatever it
     * holds at that moment.
     */
    val syncingObjects: HashMap<String, JSONArray> = hashMapOf()
    val successList: HashMap<String, List<String>> = hashMapOf()

    var utils = Utils(context)

    var myDao = Database_haj(context).myDao()

    var sp: SharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE)

    fun start() {
        var tableNames = tablesMap.keys

        var changelist = syncObjectBuilder(tableNames)

        val list_js = JSONArray()

        var change_list_j = JSONObject()

        for (l in changelist) {
            // Before selecting, rows whose sync_status is stored as 1, 2 or 3 are rewritten to the
            // text 'SYNCED', so those rows no longer match the query from syncObjectBuilder.
            myDao.correctSyncStatuses(
                SimpleSQLiteQuery("update ${l.tableName} set sync_status='SYNCED' WHERE sync_status=1 or sync_status=2 or sync_status=3")
            )

            var query = SimpleSQLiteQuery(l.query)

            var list: MutableList<Any> = mutableListOf()

            // The DAO exposes one get_unsynced_<table> query per table, looked up by name
            for (s in myDao::class.functions) {
                // If no function has this name, list stays empty and the table adds nothing to
                // change_list; if several match, the last one found wins.
                if (s.name == "get_unsynced_${l.tableName}") {
                    list = s.call(myDao, query) as MutableList<Any>

                }
            }

            if (list.size != 0) {
                val records_js = JSONArray()

                for (e in list) {
                    // Each entity is serialized through its own makeJson function, found by name,
                    // and the result is added to the table's records array.
                    for (m in e::class.functions) {
                        if (m.name == "makeJson")
                            records_js.put(m.call(e))
                    }
                }

                val j = JSONObject()

                j.put("name", l.tableName)
                j.put("records", records_js)

                list_js.put(j)
            }
        }

        change_list_j.put("change_list", list_js)

        Log.e("ttt", change_list_j.toString())

        var authParams = utils.authParams

        var request = AndroidNetworking.post(Constants.getApiUrl(context, Constants.APIS.SYNC_ME))

        /**
         * The flag defaults to true, so is_first=true is sent until a response first returns a
         * non-empty unsynced_record_list.
         */
        if (sp.getBoolean("first_sync_attempt", true)) {
            request.addQueryParameter("is_first", "true")
        }

        request.addJSONObjectBody(change_list_j)
            .addHeaders("id", authParams.id)
            .addHeaders("hash", authParams.hash)
            .setPriority(Priority.IMMEDIATE)
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    Log.e("ttt", "zaeryar response: ${response.toString()}")

                    // The response feeds the shared handler, which may start the success-list
                    // round trip.
                    handleSyncResponse(response, 1)
                }

                override fun onError(anError: ANError) {
                    Log.e("zaeryar", anError.toString())
                }

            })

    }

    private fun callProperInsertFunction(tablename: String, records: List<Any>) {
        var insertDao = Database_haj(context).myDao()

        val memberFunctions = insertDao::class.declaredMemberFunctions

        for (s in memberFunctions) {
            // The name is built by appending "s", e.g. "person" calls insert_persons.
            // declaredMemberFunctions only sees functions declared on the DAO's runtime class
            // itself.
            if (s.name == "insert_${tablename}s") {
                s.call(insertDao, records)
            }
        }
    }

    private fun callProperDeleteFunction(tablename: String, records: List<Any>) {
        var deleteDao = Database_haj(context).myDao()
        for (s in deleteDao::class.declaredMemberFunctions) {
            if (s.name == "delete_${tablename}s") {
                s.call(deleteDao, records)
            }
        }
    }

    private fun handleSyncResponse(response: JSONObject, index: Int) {
        Log.e("ttt", response.toString())

        if (response.has("status")) {
            // Status 3 ends processing at once, so neither records nor the affected/verified
            // marking are handled.
            if (response.getInt("status") == 3)
                return
        }


        var respo = JSONArray()

        try {
            // A missing key throws and is swallowed, leaving respo empty, which takes the "sync is
            // done" branch.
            respo = response.getJSONArray("unsynced_record_list")
        } catch (e: Exception) {
        }

        if (respo.length() > 0) {

            sp.edit().putBoolean("first_sync_attempt", false).apply()

            for (i in 0 until respo.length()) {
                val item = respo.getJSONObject(i)

                val origin_name = item.getString("name")

                var list_js = item.getJSONArray("records")

                val record_obj_list = mutableListOf<Any>()

                val record_delete_list = mutableListOf<Any>()

                val success_for_table: MutableList<String> = mutableListOf()

                for (r in 0 until list_js.length()) {
                    val record = list_js.getJSONObject(r)

                    var c: Class<*>

                    try {
                        c = Class.forName("com.cymetra.haj.android.sampleClasses.${tablesMap.get(origin_name)}")
                    } catch (e: Exception) {
                        // The class depends only on the table name, so a failed lookup happens on
                        // the first record; the lists stay empty and the whole table is skipped.
                        break
                    }

                    val source = c.newInstance()

                    val gson = Gson()
                    val out = gson.fromJson(record.toString(), source.javaClass)

                    // sync_status 2 marks a record deleted on the server
                    if (record.get("sync_status") == 2) {
                        record_delete_list.add(out)
                    } else {
                        record_obj_list.add(out)
                    }

                    // The id is read through the Java getter getSync_id and stored as text; both
                    // inserted and deleted records are reported back as successes.
                    success_for_table.add(
                        out.javaClass.getDeclaredMethod("getSync_id").invoke(out).toString()
                    )
                }

                if (record_obj_list.size != 0) {
                    callProperInsertFunction(origin_name, record_obj_list)
                }

                if (record_delete_list.size != 0) {
                    callProperDeleteFunction(origin_name, record_delete_list)
                }

                if (success_for_table.size > 0)
                    successList.put(origin_name, success_for_table)
            }

            if (successList.size > 0)
                // Posting the ids starts another round, because that reply comes back into this
                // method.
                sendSuccessListToServer(successList)
        } else {
            Log.e("ttt", "sync is done!")
        }

        // This runs in every round that passes the status check, including the empty one, and
        // marks all ids gathered so far.
        if (response.getBoolean("affected") || response.getBoolean("verified")) {
            Log.e("ttt", "should execute")
            markSyncingsAsSync()
        }


    }

    @Throws(JSONException::class)
    fun sendSuccessListToServer(successList: HashMap<String, List<String>>) {
        // The body ends up shaped like {"success_list":[{"name":"person","sync_id":["17","18"]}]},
        // with one object per table key.
        var pre = JSONObject("{\"success_list\":[]}")

        var suc_ar = pre.getJSONArray("success_list")

        for (key in successList.keys) {
            val tmpObj = JSONObject()

            tmpObj.put("name", key)

            val successField = JSONArray()

            for (s in successList.get(key)!!) {
                successField.put(s)
            }

            tmpObj.put("sync_id", successField)

            suc_ar.put(tmpObj)
        }

        var authParams = utils.authParams

        // The acknowledgement goes to the same endpoint as the change list, with the same auth
        // headers and is_first rule.
        var request = AndroidNetworking.post(Constants.getApiUrl(context, Constants.APIS.SYNC_ME))

        if (sp.getBoolean("first_sync_attempt", true)) {
            request.addQueryParameter("is_first", "true")
        }

        request.addJSONObjectBody(pre)
            .addHeaders("id", authParams.id)
            .addHeaders("hash", authParams.hash)
            .setPriority(Priority.IMMEDIATE)
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    Log.e("ttt", "zaeryar response: ${response.toString()}")

                    // The reply can carry more unsynced records, which keeps the loop going.
                    handleSyncResponse(response, 2)
                }

                override fun onError(anError: ANError) {
                    Log.e("zaeryar", anError.toString())
                }

            })
    }

    interface Sync_result {
        fun OnSyncFinished()
    }


    private fun markSyncingsAsSync() {
        val keys = successList.keys

        for (key in keys) {
            Log.e("ttt", "executed for his objects")
            for (syncId in successList.get(key)!!) {
                markAsDoneBySyncId(key, syncId)
            }
        }
    }

    private fun markAsDoneBySyncId(dbName: String, sync_id: String) {
        // Backticks in the table name are doubled so it stays one quoted identifier, and the id is
        // bound as a parameter. For example, "person" yields UPDATE `person` SET
        // sync_status='SYNCED' WHERE sync_id=?.
        var query = "UPDATE `" + dbName.replace("`", "``") + "` SET sync_status='" + Sync_status.SYNCED.name + "' WHERE sync_id=?"

        // Each update opens its own Database_haj instance and runs through the generic query
        // function.
        Database_haj(context).myDao()
            .execute_generic_query(SimpleSQLiteQuery(query, arrayOf<Any?>(sync_id)))
    }

    fun syncObjectBuilder(single_tables: Collection<String>): MutableList<SyncObject> {
        val list = mutableListOf<SyncObject>()

        for (table in single_tables) {
            // For "phone" this gives SELECT * FROM phone WHERE sync_status IS NOT 'SYNCED'; in
            // SQLite, IS NOT also matches rows whose sync_status is NULL.
            val query =
                "SELECT * FROM $table WHERE sync_status IS NOT '${Sync_status.SYNCED.name}'"

            list.add(SyncObject(table, query))
        }

        return list
    }
}
