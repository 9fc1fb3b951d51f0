/*
 * A sign-in screen that reads a QR card with the camera and registers the holder with the server.
 * A decoded 16-character code is split into a 10-character match code and a hash, which go to
 * SearchPerson. SearchPerson fetches the Firebase instance token, subscribes to the "all" topic,
 * and then posts a register request. A JSON object in the response is stored in the "user"
 * preferences, and submitUser opens the next screen for that person. The received and
 * handlingNetworkResponse flags stop a second scan or a second response from being handled, and
 * the waiting field holds the request's progress dialog between callbacks.
 */
package com.cymetra.haj.android.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PointF
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.telrovio.library.Module_dialogWaiting
import com.cymetra.haj.android.Constants
import com.cymetra.haj.android.R
import com.cymetra.haj.android.Utils
import com.cymetra.haj.android.database.util
import com.cymetra.haj.android.sampleClasses.PERSON
import org.json.JSONObject

class CodeScanner : AppCompatActivity(), QRCodeReaderView.OnQRCodeReadListener {

    val REQUEST_TAG = "login"
    private lateinit var qrCodeReaderView: QRCodeReaderView
    /**
     * Set on the first decoded code and never cleared, so only one scan is handled while this
     * activity lives.
     */
    private var received = false
    /**
     * The "user" preferences, written both by the response handler and by submitUser.
     */
    lateinit var sp: SharedPreferences
    /**
     * Assigned only inside the subscription listener, so every dismiss call is wrapped in a try
     * that also catches an uninitialized lateinit.
     */
    lateinit var waiting : Module_dialogWaiting

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_code_scanner)

        // Private preferences file named "user"; later screens read the keys written here.
        sp=this.getSharedPreferences("user", Context.MODE_PRIVATE)
        qrCodeReaderView = findViewById(R.id.qrdecoderview)
        // Decoded codes arrive in onQRCodeRead.
        qrCodeReaderView.setOnQRCodeReadListener(this)
        // Use this function to enable/disable decoding
        qrCodeReaderView.setQRDecodingEnabled(true)
        // Use this function to change the autofocus interval
        qrCodeReaderView.setAutofocusInterval(2000L)
        // Use this function to enable/disable Torch
        qrCodeReaderView.setTorchEnabled(true)
        // Use this function to set front camera preview
        qrCodeReaderView.setFrontCamera()
        // Use this function to set back camera preview
        qrCodeReaderView.setBackCamera()
    }

    /**
     * Guards onResponse so only the first response is processed; only onError clears it, so after
     * a success any later response just dismisses the dialog.
     */
    var handlingNetworkResponse = false

    override fun onQRCodeRead(text: String, points: Array<PointF>) {
        try {
            if (!received) {
                received = true
                // Extras come from the launching intent. The code is handled only when "register"
                // is true; otherwise nothing happens, and because received is already set, later
                // scans are ignored too.
                val extras = intent.extras
                if (extras != null) {
                    if (extras.getBoolean("register")) {
                        // card code: 10 characters of id followed by the hash
                        if (text.length != 16) {
                            // A code of the wrong length shows the invalid-card toast and closes
                            // the scanner.
                            Toast.makeText(this, "کارت نامعتبر", Toast.LENGTH_LONG).show()
                            finish()
                        } else {
                            // For a 16-character code, characters 0–9 become the match code and
                            // characters 10–15 the 6-character hash.
                            val matchCode = text.substring(0, 10)
                            val hash = text.substring(10, text.length)
                            validateUser(matchCode, hash);
                        }
                    }
                }


            }
        } catch (e: Exception) {
            // Any exception while handling the code shows the same invalid-card toast and closes
            // the screen.
            e.printStackTrace()
            Toast.makeText(this, "کارت نامعتبر", Toast.LENGTH_LONG).show()
            finish()
        }


    }

    private fun validateUser(matchCode: String, hash: String) {
        // Passes exactly two values, match code then hash, which doInBackground reads as params[0]
        // and params[1].
        val task = SearchPerson(this)
        task.execute(matchCode, hash)
    }


    /**
     * Inner, so its listeners can reach sp, waiting, REQUEST_TAG, handlingNetworkResponse and
     * supportFragmentManager on the activity.
     */
    inner class SearchPerson(var context: Context) : AsyncTask<String, Void, PERSON>() {

        override fun doInBackground(vararg params: String): PERSON {

            val person = PERSON()
            if (params.size > 0) {
                val matchCode = params[0]
                // Requires at least two params, although the size check above only tests for one;
                // validateUser always supplies two.
                val hash = params[1]
                if (!matchCode.isEmpty()) {
                    // Shown while the token fetch and topic subscription are pending. Each
                    // success, failure or cancel path dismisses it.
                    val firebaseWaiting = com.telrovio.library.Utils(this@CodeScanner).module_waitingDialog(supportFragmentManager)
                    // The instance token becomes the player id, sent as the "plid" body parameter.
                    FirebaseInstanceId.getInstance().instanceId
                            .addOnSuccessListener { instanceIdResult ->
                                val playerId = instanceIdResult.token
                                // addOnCompleteListener fires whether the subscription succeeds or
                                // fails, so the register request is sent in both cases, and
                                // firebaseWaiting gives way to the request's own dialog.
                                FirebaseMessaging.getInstance().subscribeToTopic("all")
                                        .addOnCompleteListener {
                                            firebaseWaiting.dismiss()
                                            val utils = Utils(context)
                                            // Builds the id and hash headers from the scanned
                                            // match code and hash.
                                            val authParams = utils.getAuthParams(matchCode, hash, true)

                                            // When a tagged register request is still in flight,
                                            // no new request is sent; the old waiting dialog is
                                            // dismissed and a new one shown.
                                            if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                                                Log.e("ttt", "running request")
                                                try {
                                                    waiting.dismiss()
                                                } catch (e: Exception) {
                                                }
                                                waiting = com.telrovio.library.Utils(this@CodeScanner).module_waitingDialog(supportFragmentManager)


                                            } else {

                                                waiting = com.telrovio.library.Utils(this@CodeScanner).module_waitingDialog(supportFragmentManager)
                                                // Posts to the register endpoint with immediate
                                                // priority. The reply is parsed as a JSON object,
                                                // and its "message" field decides the outcome.
                                                AndroidNetworking.post(Constants.getApiUrl(context, Constants.APIS.REGISTER))
                                                        .addBodyParameter("plid", playerId)
                                                        .addHeaders("id", authParams.id)
                                                        .addHeaders("hash", authParams.hash)
                                                        .setTag(REQUEST_TAG)
                                                        .setPriority(Priority.IMMEDIATE)
                                                        .build()
                                                        .getAsJSONObject(object : JSONObjectRequestListener {
                                                            override fun onResponse(response: JSONObject) {
                                                                if (!handlingNetworkResponse) {
                                                                    handlingNetworkResponse = true
                                                                    Log.e("ttt", response.toString())
                                                                    // An "authorization error" message shows a toast and
                                                                    // stores nothing, and any other plain-text message is
                                                                    // shown as it is. submitUser is not called.
                                                                    if (response.getString("message") == "authorization error") {
                                                                        Toast.makeText(context, "اطلاعات وارد شده صحیح نمیباشد!", Toast.LENGTH_SHORT).show()
                                                                    } else if (response.optJSONObject("message") == null) {
                                                                        Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show()
                                                                    } else {
                                                                        val gson = Gson()
                                                                        // Gson maps the same "message" object onto PERSON,
                                                                        // which submitUser later writes out.
                                                                        val person=gson.fromJson<PERSON>(response.get("message").toString(), PERSON::class.java)

                                                                        // "message" is a JSON object here.
                                                                        val obj=response.getJSONObject("message")
                                                                        // Every value is cast to String. A missing key
                                                                        // (JSONException) or a non-string value
                                                                        // (ClassCastException) ends the block at that key,
                                                                        // and the keys after it are not written.
                                                                        try {

                                                                        // Each put is applied in its own edit. Keys written
                                                                        // before a failure stay stored even if a later key
                                                                        // fails.
                                                                        sp.edit().putString("act_cat_id", obj.get("act_cat_id") as String).apply()
                                                                        sp.edit().putString("medina_order", obj.get("medina_order") as String).apply()
                                                                        sp.edit().putString("latlng_arafat", obj.get("arafat_latlong") as String).apply()
                                                                        sp.edit().putString("latlng_mecca", obj.get("mecca_latlong") as String).apply()
                                                                        sp.edit().putString("latlng_medina", obj.get("medina_latlong") as String).apply()
                                                                        sp.edit().putString("latlng_menna", obj.get("menna_latlong") as String).apply()

                                                                        sp.edit().putString("managerName", obj.get("manager_name") as String).apply()
                                                                        sp.edit().putString("deputyName", obj.get("moawen_name") as String).apply()
                                                                        sp.edit().putString("rouhaniName", obj.get("rohani_name") as String).apply()

                                                                        sp.edit().putString("managerNumber", obj.get("manager_phone") as String).apply()
                                                                        sp.edit().putString("deputyNumber", obj.get("moawen_phone") as String).apply()
                                                                        sp.edit().putString("rouhaniNumber", obj.get("rohani_phone") as String).apply()
                                                                        sp.edit().putString("collectionNumber", obj.get("collection_number") as String).apply()

                                                                        sp.edit().putString("address_menna", obj.get("menna_address") as String).apply()
                                                                        sp.edit().putString("address_mecca", obj.get("mecca_address") as String).apply()
                                                                        sp.edit().putString("address_medina", obj.get("medina_address") as String).apply()
                                                                        sp.edit().putString("address_arafat", obj.get("arafat_address") as String).apply()

                                                                        sp.edit().putString("name_menna", obj.get("menna_name") as String).apply()
                                                                        sp.edit().putString("name_mecca", obj.get("mecca_name") as String).apply()
                                                                        sp.edit().putString("name_medina", obj.get("medina_name") as String).apply()
                                                                        sp.edit().putString("name_arafat", obj.get("arafat_name") as String).apply()


                                                                            } catch (e: Exception) {

                                                                            }
                                                                        finally {

                                                                            // In finally, so the person is submitted and
                                                                            // navigation happens even when the block above
                                                                            // stopped part way through.
                                                                            submitUser(person)
                                                                        }

                                                                    }
                                                                }

                                                                // Runs after every branch, including an ignored
                                                                // duplicate response, so the dialog never stays open
                                                                // after a reply.
                                                                try {
                                                                    waiting.dismiss()
                                                                } catch (e: Exception) {
                                                                }


                                                            }

                                                            override fun onError(anError: ANError) {
                                                                // Clearing the flag lets a later successful response
                                                                // be processed after a failed request.
                                                                handlingNetworkResponse = false
                                                                Log.e("zaeryar", anError.toString())
                                                                try {
                                                                    waiting.dismiss()
                                                                } catch (e: Exception) {
                                                                }
                                                            }
                                                        })
                                            }
                                        }
                                        .addOnFailureListener {
                                            // Topic subscription failed. The complete listener
                                            // above also runs for this task, so the register
                                            // request is still attempted.
                                            Log.e("ttt", "failed")
                                            firebaseWaiting.dismiss()
                                        }
                                        .addOnCanceledListener {
                                            Log.e("ttt", "failed")
                                            firebaseWaiting.dismiss()
                                        }
                            }
                            .addOnFailureListener {
                                // The token fetch failed, so no request is sent. Since received
                                // stays true, the scanner will not handle another code.
                                Log.e("ttt", "failed outer")
                                firebaseWaiting.dismiss()
                            }
                            .addOnCanceledListener {
                                Log.e("ttt", "cancel outer")
                                firebaseWaiting.dismiss()
                            }

                }

            }
            return person
        }

        /**
         * The PERSON from doInBackground is not read here; results come through the network
         * callback instead.
         */
        override fun onPostExecute(result: PERSON?) {
            super.onPostExecute(result)

        }

    }

    /**
     * Writes the person's identity to preferences, then routes by type. It must run on the UI
     * thread, because it starts an activity and finishes this one.
     */
    fun submitUser(person: PERSON) {

            // Stored as first name, a space, then family name.
            sp.edit().putString("name", person.name + " " + person.family).apply()
            sp.edit().putString("pid", person.pid).apply()
            sp.edit().putString("id", person.id).apply()
            sp.edit().putString("pg", person.pg).apply()
            // line and maktab are stored through toString, so each is saved as its string form.
            sp.edit().putString("line", person.line.toString()).apply()
            sp.edit().putString("color", person.color).apply()
            sp.edit().putString("maktab", person.maktab.toString()).apply()
            // "rule" holds the raw type, the form the credentials login stores too.
            sp.edit().putString("rule", person.pt).apply();

        val mIntent: Intent
            // Any type other than this fixed type string is sent to password validation with
            // logStatus "password". That exact type gets logStatus "logged" and goes straight to
            // MainActivity.
            if (person.pt != "زائر") {
                sp.edit().putString("logStatus", "password").apply();
                //naghsh ha roy password
                mIntent = Intent(this, Activity_validateKargozarPassword::class.java)
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are removed.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            } else {
                sp.edit().putString("logStatus", "logged").apply();
                //naghsh zaer roy Login
                util(this, "Haj.db")
                mIntent = Intent(this, MainActivity::class.java)
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            }
            startActivity(mIntent)
            // Removes the scanner so the back button does not return to it.
            finish()

    }


    override fun onResume() {
        super.onResume()
        // The camera runs only while the screen is in the foreground.
        qrCodeReaderView.startCamera()
    }

    override fun onPause() {
        super.onPause()
        // Stops the preview on pause so the camera is released while the screen is hidden.
        qrCodeReaderView.stopCamera()
    }

    override fun onBackPressed() {
        // Back opens Activity_zaerEntry explicitly and closes the scanner, instead of returning to
        // whatever screen launched it.
        startActivity(Intent(this, Activity_zaerEntry::class.java))
        finish()
    }
}
