/*
 * Checks a password with the server and, once it is accepted, downloads the database through
 * Service_downloadDatabase while showing its progress. onClick posts the password with id and hash
 * headers. A status of 0 stores an encrypted copy of the password, shows a non-cancelable progress
 * dialog, and starts and binds the download service. The service then calls back into this
 * activity: updateClient moves the progress bar, ended records the next login step and opens the
 * number screen, and interrupted closes the dialog. The dialog, progressBar, myService and
 * serviceIntent fields are assigned only on that success path, so the callbacks and onDestroy
 * depend on it having run.
 */
package com.cymetra.haj.android.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.telrovio.library.Module_dialogWaiting
import com.cymetra.haj.android.Constants
import com.cymetra.haj.android.R
import com.cymetra.haj.android.Utils
import com.cymetra.haj.android.crypto.AES
import com.cymetra.haj.android.services.Service_downloadDatabase

import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Activity_validateKargozarPassword : AppCompatActivity(), View.OnClickListener,
    Service_downloadDatabase.Callbacks {
    lateinit var vSubmit: Button
    lateinit var vPassword: EditText
    lateinit var sp: SharedPreferences
    lateinit var waiting: Module_dialogWaiting
    /**
     * Stops onResponse from handling a second response while one is still being processed; it is
     * reset after handling and in onError.
     */
    var handlingNetworkResponse = false
    /**
     * Labels the password request and is also used to check whether that request is still in
     * flight.
     */
    val REQUEST_TAG = "verificationPassword"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_kargozar_password)
        sp = getSharedPreferences("user", Context.MODE_PRIVATE)
        val layout = findViewById<ConstraintLayout>(R.id.parent)
        // If "medina_order" holds the default value, or the key is absent, the splash background
        // is used; any other stored value selects bg_medina.
        if (sp.getString("medina_order", "قبل") == "قبل")
            layout.background = ContextCompat.getDrawable(this, R.drawable.splash_bg)
        else
            layout.background = ContextCompat.getDrawable(this, R.drawable.bg_medina)
        initViews()
        initListeners()
    }

    private fun initListeners() {
        vSubmit.setOnClickListener(this)
        vPassword.setOnClickListener(this)
    }


    private fun initViews() {
        vSubmit = findViewById(R.id.button_submit)
        vPassword = findViewById(R.id.edittext_password)
    }

    /**
     * Only the submit button acts, and an empty password sends nothing. While a request with
     * REQUEST_TAG is running, no second request is sent; only the waiting dialog is shown again.
     */
    override fun onClick(v: View?) {
        if (v!! == vSubmit) {
            val password = vPassword.text.toString()
            if (password.isNotEmpty()) {
                val ctx = this
                val utils = com.cymetra.haj.android.Utils(ctx)
                // authParams supplies the id and hash that go into the request headers.
                val param = utils.authParams
                if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                    Log.e("ttt", "running request")
                    // The catch absorbs the exception thrown when the lateinit waiting dialog has
                    // never been assigned.
                    try {
                        waiting.dismiss()
                    }catch (ex:Exception){

                    }
                    waiting = com.telrovio.library.Utils(ctx).module_waitingDialog(supportFragmentManager)
                } else {
                    waiting = com.telrovio.library.Utils(ctx).module_waitingDialog(supportFragmentManager)
                    AndroidNetworking.post(Constants.getApiUrl(ctx, Constants.APIS.PASSWORD))
                        .addBodyParameter("pw", password)
                        .addHeaders("id", param.id)
                        .addHeaders("hash", param.hash)
                        .setPriority(Priority.IMMEDIATE)
                        .setTag(REQUEST_TAG)
                        .build()
                        .getAsJSONObject(object : JSONObjectRequestListener {
                            override fun onResponse(response: JSONObject) {
                                if (!handlingNetworkResponse) {
                                    handlingNetworkResponse = true
                                    Log.e("ttt", "request sent")
                                    // Status 0 means accepted and status 1 shows the server's
                                    // message; any other status only dismisses the waiting dialog.
                                    if (response.getInt("status") == 0) {
                                        sp.edit().putString("p", AES.encrypt(Res1,Res2,password)).apply()
                                        serviceIntent = Intent(this@Activity_validateKargozarPassword, Service_downloadDatabase::class.java)
                                        serviceIntent.putExtra("title","بارگیری")
                                        serviceIntent.putExtra("description","در حال دریافت اطلاعات مورد نیاز")
                                        // Inflated with no parent because the AlertDialog supplies
                                        // the container once setView is called.
                                        val view = LayoutInflater.from(this@Activity_validateKargozarPassword).inflate(
                                            R.layout.dialog_kargozar_database_download,
                                            null,
                                            false
                                        )
                                        progressBar =view.findViewById(R.id.progressbar_downloading)
                                        progressBar.progress=0
                                        val dialogBuilder =
                                            AlertDialog.Builder(this@Activity_validateKargozarPassword)
                                        dialogBuilder.setView(view)
                                        dialog = dialogBuilder.create()
                                        dialog.setCancelable(
                                            false
                                        )
                                        dialog.show()
                                        // Starting it as a foreground service keeps it running
                                        // after unbinding. bindService with BIND_AUTO_CREATE then
                                        // delivers the binder to mConnection, which registers this
                                        // activity for progress.
                                        ContextCompat.startForegroundService(this@Activity_validateKargozarPassword,serviceIntent)
                                            bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE)

                                    }else if(response.getInt("status") ==1){
                                        Toast.makeText(this@Activity_validateKargozarPassword, response.getString("message"), Toast.LENGTH_LONG).show()
                                    }
                                    handlingNetworkResponse = false

                                }
                                // Runs for every response, including one skipped by the
                                // handlingNetworkResponse guard.
                                try {
                                    waiting.dismiss()
                                }catch (ex:Exception){

                                }
                            }

                            override fun onError(anError: ANError) {
                                handlingNetworkResponse = false
                                Log.e("zaeryar", anError.toString())
                                try {
                                    waiting.dismiss()
                                }catch (ex:Exception){

                                }

                            }

                        })
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }


    /**
     * Kept as a field so the same instance reaches both bindService and unbindService.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName,
                                        service: IBinder) {
            // Cast the IBinder to get the service instance and register for progress callbacks
            val binder = service as Service_downloadDatabase.LocalBinder
            myService = binder.serviceInstance
            myService.registerClient(this@Activity_validateKargozarPassword)
        }

        // Nothing is cleared on disconnect, so myService keeps the last instance.
        override fun onServiceDisconnected(arg0: ComponentName) {
        }
    }
    lateinit var dialog: AlertDialog
    lateinit var myService: Service_downloadDatabase
    lateinit var serviceIntent: Intent
    lateinit var progressBar: ProgressBar
    /**
     * Res1 and Res2 are the first two arguments to AES.encrypt when the password is stored under
     * "p".
     */
    var Res1 = ".android.com/DEV"
    var Res2 = "Http://googlecom"

    /**
     * Unbinds and stops the download service. The catch covers the case where the password was
     * never accepted, leaving the service unbound and serviceIntent unassigned.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            unbindService(mConnection)
            stopService(serviceIntent)
        }catch (ex:Exception){

        }
    }

    /**
     * The service's value is written straight to the bar; ProgressBar clamps it to 0..max, so with
     * the default max of 100 a report of 120 shows as full.
     */
    override fun updateClient(data: Int) {
        Log.e("ttt",data.toString())
        progressBar.progress = data
    }

    /**
     * Saving "logStatus" as "number" before switching screens records the next login step; finish
     * removes this screen from the back stack.
     */
    override fun ended() {
        sp.edit().putString("logStatus", "number").apply()
        startActivity(Intent(this@Activity_validateKargozarPassword, Activity_validateKargozarNumber::class.java))
        finish()
    }

    /**
     * Only the progress dialog is closed, and the user stays on this screen. The catch covers a
     * dialog that was never created.
     */
    override fun interrupted() {
        try {
            dialog.dismiss()
        }catch (ex:Exception){}
    }
}
