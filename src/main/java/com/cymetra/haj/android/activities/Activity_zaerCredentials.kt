/*
 * Collects a national number and a passport number and logs the user in by registering the device
 * with the server. On login, the code fetches a Firebase instance token and subscribes to the
 * "all" topic. It then posts the token, the device model and the version code with auth headers
 * built from the two inputs. A status-0 reply is turned into a PERSON, and its extra fields are
 * stored in the "user" SharedPreferences. submitUser then stores the profile and moves to the next
 * screen based on the role. SearchPerson is an alternative path that looks the person up in the
 * local database instead of the server.
 */
package com.cymetra.haj.android.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.telrovio.library.Module_dialogWaiting
import com.telrovio.library.Utils
import com.cymetra.haj.android.R
import com.cymetra.haj.android.crypto.AES
import com.cymetra.haj.android.crypto.MD5Hash
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.database.util
import com.cymetra.haj.android.sampleClasses.PERSON
import com.cymetra.haj.android.util.Constants

import java.lang.ref.WeakReference

import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Also acts as the click listener for both buttons, so every click arrives in onClick and is
 * routed by view id.
 */
class Activity_zaerCredentials : AppCompatActivity(), View.OnClickListener {
    /**
     * Guards onResponse so a reply that arrives while another is still being handled is skipped;
     * it is set back to false at the end of handling and in onError.
     */
    var handlingNetworkResponse = false
    /**
     * Passed to setTag on the register request and checked with isRequestRunning, so a second
     * login tap does not send a second request while one is in flight.
     */
    val REQUEST_TAG = "login"
    /**
     * Res1 and Res2 are passed as the first two arguments of every AES.encrypt call in this
     * activity; SearchPerson declares its own fields with the same names and builds the same
     * values.
     */
    var Res1: String = ".android.com/DEV"
    var Res2: String = "Http://googlecom"


    /**
     * Never assigned until a login tap passes the in-flight check, so every dismiss call on it is
     * wrapped in try/catch to absorb the uninitialized lateinit exception.
     */
    lateinit var waiting: Module_dialogWaiting
    lateinit var parent: ConstraintLayout
    /**
     * Opened in onCreate after the listeners are attached; no click can be delivered before
     * onCreate returns, so onClick and submitUser always see it set.
     */
    lateinit var sp: SharedPreferences
    lateinit var vNationalNumber: EditText
    lateinit var vPassportNumber: EditText
    lateinit var vBack: ImageButton
    lateinit var vLogin: Button

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zaer_credentials)
        // initViews must run before initClicks, because initClicks reads the lateinit button
        // fields that initViews assigns.
        initViews()
        initClicks()
        sp = getSharedPreferences("user", Context.MODE_PRIVATE)
    }

    private fun initViews() {
        parent = findViewById(R.id.parent)
        vNationalNumber = findViewById(R.id.edittext_nationalNumber)
        vPassportNumber = findViewById(R.id.edittext_passportNumber)
        vBack = findViewById(R.id.imagebutton_back)
        vLogin = findViewById(R.id.button_login)
    }

    private fun initClicks() {
        vBack.setOnClickListener(this)
        vLogin.setOnClickListener(this)
    }

    /**
     * Wraps the base context with Calligraphy so this screen's views use the fonts that library
     * injects.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * Checks the inputs against the local database off the main thread. The context is held weakly
     * so the task does not keep the activity alive.
     */
    private inner class SearchPerson(
        var context: WeakReference<Context>,
        var fragmentManager: FragmentManager
    ) :
        AsyncTask<String, Void, PERSON?>() {
        /**
         * These shadow the outer Res1 and Res2 and stay null until onPreExecute fills them.
         */
        var Res1: String? = null
        var Res2: String? = null
        var Url: String? = null
        var mdashc: MD5Hash? = null
        lateinit var waitingDialog: Module_dialogWaiting
        /**
         * Gives "maps:" followed by the version, so Url becomes
         * "com.google.android.gms:play-services-maps:" plus that version once onPreExecute
         * finishes.
         */
        val mapVer = "maps:${Constants.version}"

        /**
         * Runs on the UI thread before doInBackground. It builds Res1, Res2 and Url piece by piece
         * and creates the hash helper, so those non-null assertions in doInBackground hold.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            Res1 = ".android.com"
            Res1 += "/DEV"
            Res2 = "Http://google"
            Res2 += "com"
            mdashc = MD5Hash()
            Url = "com.google.android.gms"
            Url += ":"
            Url += "play-services-$mapVer"
            // Shown here on the UI thread and dismissed in onPostExecute on both the found and the
            // not-found path.
            waitingDialog =
                Utils(context.get()).module_waitingDialog(fragmentManager)

        }

        /**
         * Expects params[0] as the national number and params[1] as the passport number. If either
         * is empty, or no params are given, it returns null, which onPostExecute reports as not
         * found.
         */
        override fun doInBackground(vararg params: String): PERSON? {
            if (params.size > 0) {
                var national = params[0]
                val passport = params[1]
                if (national.isNotEmpty() && passport.isNotEmpty()) {

                    // The passport is encrypted and trimmed so it can be compared with the stored
                    // encrypted value, rather than being matched as plain text.
                    var encryptedPassport = AES.encrypt(Res1, Res2, passport)!!.trim()

                    /*
                        search zaer in database of haj to check his data is valid
                     */
                    val resp: PERSON? = Database_haj(context.get()!!)
                        .myDao().get_zaer(mdashc!!.generate_ph(national.toLowerCase(), Url), encryptedPassport)


                    return resp
                }
            }
            return null
        }

        /**
         * Runs on the UI thread. A non-null result shows the success toast and hands the person to
         * submitUser; null shows the not-found toast.
         */
        override fun onPostExecute(result: PERSON?) {
            super.onPostExecute(result)
            if (result != null) {
                Toast.makeText(context.get(), "خوش آمدید", Toast.LENGTH_LONG).show()
                submitUser(result)
            } else {
                Toast.makeText(context.get(), "زائری پیدا نشد", Toast.LENGTH_LONG).show()
            }
            waitingDialog.dismiss()
        }
    }

    /**
     * Shared by both login paths. Each field is written with its own edit().apply(), so each write
     * is queued separately.
     */
    private fun submitUser(p: PERSON) {
        // The stored display name is the first name and the family name joined by one space, for
        // example "A" and "B" give "A B".
        sp.edit()
            .putString("name", "${p.name} ${p.family}")
            .apply()
        sp.edit().putString("pid", p.pid).apply()
        sp.edit().putString("id", p.id).apply()
        sp.edit().putString("pg", p.pg).apply()
        sp.edit().putString("line", p.line.toString()).apply()
        sp.edit().putString("color", p.color).apply()
        sp.edit().putString("maktab", p.maktab.toString()).apply()
        // The role is stored under the key "rule", and the same value decides the next screen
        // below.
        sp.edit().putString("rule", p.pt).apply()
        var nextPage: Class<*>
        // Any role other than the literal pilgrim value is sent to the password screen with
        // logStatus "password". Only that exact value counts as fully logged in.
        if (p.pt != "زائر") {
            /*
                if user is staff, continue to password activity
             */
            nextPage = Activity_validateKargozarPassword::class.java
            sp.edit().putString("logStatus", "password").apply()
        } else {
            sp.edit().putString("logStatus", "logged").apply()
            nextPage = MainActivity::class.java
            // Only the pilgrim branch constructs util with the "Haj.db" name before MainActivity
            // opens.
            util(this, "Haj.db")
        }
        var intent = Intent(this, nextPage)
        // CLEAR_TOP plus finish() removes this screen, so Back from the next screen does not
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Both the back button and onBackPressed go to Activity_zaerEntry and finish, so this screen
     * is never left on the back stack.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imagebutton_back -> {
                var intent = Intent(this, Activity_zaerEntry::class.java)
                startActivity(intent)
                finish()
            }
            R.id.button_login -> {
                // Only the national number is trimmed. The passport is checked with isNotBlank but
                // sent as typed, so surrounding spaces reach getAuthParams.
                var nationalNumber = vNationalNumber.text.toString().trim()
                var passNumber = vPassportNumber.text.toString()
                if (nationalNumber.isNotBlank() && passNumber.isNotBlank()) {
                    /*
                         send request to our server to verify him
                     */

                    val firebaseWaiting = Utils(this).module_waitingDialog(supportFragmentManager)
                    // Nothing is sent to the server until the instance token has been fetched and
                    // the topic subscription has completed. If either step fails or is cancelled,
                    // the code only logs and dismisses the dialog.
                    FirebaseInstanceId.getInstance().instanceId
                        .addOnSuccessListener { instanceIdResult ->
                            FirebaseMessaging.getInstance().subscribeToTopic("all")
                                .addOnCompleteListener {
                                    // The subscribe task's complete listener fires whether the
                                    // subscription succeeded or failed, so registration goes ahead
                                    // in both cases.
                                    firebaseWaiting.dismiss()
                                    var util = com.cymetra.haj.android.Utils(this)
                                    // The id and hash headers come from the trimmed national
                                    // number and the raw passport number.
                                    val authParams = util.getAuthParams(nationalNumber, passNumber, false)
                                    // If a tagged request is still running, the old waiting dialog
                                    // is replaced by a new one and nothing else is sent. The
                                    // running request's onResponse or onError later dismisses
                                    // whichever dialog is current.
                                    if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                                        Log.e("ttt", "running request")
                                        try {
                                            waiting.dismiss()
                                        } catch (e: Exception) {
                                        }

                                        waiting =
                                            Utils(this).module_waitingDialog(supportFragmentManager)


                                    } else {
                                        try {
                                            waiting =
                                                Utils(this).module_waitingDialog(supportFragmentManager)


                                        } catch (e: Exception) {
                                        }


                                        // The raw token is sent in the request body, while only
                                        // encrypted copies of it and of the device model are kept
                                        // in preferences.
                                        val plid: String = instanceIdResult.token

                                        val deviceName = util.getDeviceName()

                                        sp.edit().putString(
                                            "plid",
                                            AES.encrypt(Res1, Res2, plid)
                                        ).apply()
                                        sp.edit().putString(
                                            "dm",
                                            AES.encrypt(Res1, Res2, deviceName)
                                        ).apply()

                                        // The endpoint URL comes from the app-level Constants with
                                        // the REGISTER key. IMMEDIATE priority and the tag make
                                        // the request findable by isRequestRunning.
                                        AndroidNetworking.post(com.cymetra.haj.android.Constants.getApiUrl(
                                            this,
                                            com.cymetra.haj.android.Constants.APIS.REGISTER
                                        ))
                                            .addBodyParameter(
                                                "device_model",
                                                deviceName
                                            )
                                            .addBodyParameter(
                                                "version_code",
                                                Constants.CURRENT_VERSION_CODE(this).toString()
                                            )
                                            .addBodyParameter("plid", plid)
                                            .addHeaders("id", authParams.id)
                                            .addHeaders("hash", authParams.hash)
                                            .setPriority(Priority.IMMEDIATE)
                                            .setTag(REQUEST_TAG)
                                            .build()
                                            .getAsJSONObject(object :
                                                JSONObjectRequestListener {
                                                override fun onResponse(response: JSONObject) {
                                                    Log.e("ttt", response.toString())
                                                    if (!handlingNetworkResponse) {
                                                        handlingNetworkResponse = true
                                                        // Status 3 only shows the server's message. Status 0
                                                        // logs in. Any other status just clears the flag and
                                                        // dismisses the dialog.
                                                        if (response.getInt(
                                                                "status"
                                                            ) == 3
                                                        ) {
                                                            Toast.makeText(
                                                                this@Activity_zaerCredentials,
                                                                response.getString(
                                                                    "message"
                                                                ),
                                                                Toast.LENGTH_SHORT
                                                            ).show()
                                                        } else if (response.getInt(
                                                                "status"
                                                            ) == 0
                                                        ) {
                                                            // On status 0, "message" is a JSON object. It is
                                                            // read twice: once through Gson into PERSON, and
                                                            // once as a JSONObject for fields PERSON does not
                                                            // hold.
                                                            val gson = Gson()
                                                            val messageText =
                                                                response.get("message").toString()
                                                            val person = gson.fromJson(messageText, PERSON::class.java)
                                                            val message = response.getJSONObject(
                                                                "message"
                                                            )
                                                            // Each value is cast to String. The first missing
                                                            // key or non-string value throws, so the remaining
                                                            // keys are not written. For example, if medina_order
                                                            // is numeric, act_cat_id is kept, the cast fails,
                                                            // and the later keys are skipped.
                                                            try {
                                                                sp.edit().putString("act_cat_id", message.get("act_cat_id") as String).apply()
                                                                sp.edit().putString("medina_order", message.get("medina_order") as String).apply()
                                                                sp.edit().putString("latlng_arafat", message.get("arafat_latlong") as String).apply()
                                                                sp.edit().putString("latlng_mecca", message.get("mecca_latlong") as String).apply()
                                                                sp.edit().putString("latlng_medina", message.get("medina_latlong") as String).apply()
                                                                sp.edit().putString("latlng_menna", message.get("menna_latlong") as String).apply()
                                                                sp.edit().putString("managerName", message.get("manager_name") as String).apply()
                                                                sp.edit().putString("deputyName", message.get("moawen_name") as String).apply()
                                                                sp.edit().putString("rouhaniName", message.get("rohani_name") as String).apply()
                                                                sp.edit().putString("managerNumber", message.get("manager_phone") as String).apply()
                                                                sp.edit().putString("deputyNumber", message.get("moawen_phone") as String).apply()
                                                                sp.edit().putString("rouhaniNumber", message.get("rohani_phone") as String).apply()
                                                                sp.edit().putString("collectionNumber", message.get("collection_number") as String).apply()
                                                                sp.edit().putString("address_menna", message.get("menna_address") as String).apply()
                                                                sp.edit().putString("address_mecca", message.get("mecca_address") as String).apply()
                                                                sp.edit().putString("address_medina", message.get("medina_address") as String).apply()
                                                                sp.edit().putString("address_arafat", message.get("arafat_address") as String).apply()
                                                                sp.edit().putString("name_menna", message.get("menna_name") as String).apply()
                                                                sp.edit().putString("name_mecca", message.get("mecca_name") as String).apply()
                                                                sp.edit().putString("name_medina", message.get("medina_name") as String).apply()
                                                                sp.edit().putString("name_arafat", message.get("arafat_name") as String).apply()
                                                            } catch (e: Exception) {
                                                            } finally {
                                                                // Runs in finally, so login completes even when some
                                                                // of the extra fields failed to be stored.
                                                                submitUser(person)
                                                            }
                                                        }
                                                        // Reset only after a handled reply; an exception
                                                        // thrown above this point leaves the flag set.
                                                        handlingNetworkResponse = false
                                                    }
                                                    // Runs for every reply, including skipped ones and
                                                    // unknown statuses, so the waiting dialog never
                                                    // outlives the request.
                                                    try {
                                                        waiting.dismiss()
                                                    } catch (e: Exception) {
                                                    }
                                                }

                                                // Clears the re-entry flag so the next tap's reply
                                                // will be handled, and closes any waiting dialog.
                                                override fun onError(anError: ANError) {
                                                    handlingNetworkResponse = false
                                                    Log.e("zaeryar", anError.toString())
                                                    try {
                                                        waiting.dismiss()
                                                    } catch (e: Exception) {
                                                    }
                                                }
                                            })
                                    }

                                }.addOnFailureListener {
                                    Log.e("ttt", "failed")
                                    firebaseWaiting.dismiss()
                                }.addOnCanceledListener {
                                    Log.e("ttt", "failed")
                                    firebaseWaiting.dismiss()
                                }

                        }.addOnFailureListener {

                            Log.e("ttt", "failed outer : ${it.message}")
                            firebaseWaiting.dismiss()
                        }.addOnCanceledListener {
                            Log.e("ttt", "cancel outer")
                            firebaseWaiting.dismiss()
                        }


                }

            }
        }
    }

    /**
     * Mirrors the back button, so the system Back key also returns to Activity_zaerEntry and does
     * not simply pop this screen.
     */
    override fun onBackPressed() {
        var intent = Intent(this, Activity_zaerEntry::class.java)
        startActivity(intent)
        finish()
    }
}
