/*
 * Asks for the user's mobile number, stores it, marks the user as logged in and opens
 * MainActivity. onCreate picks a background from the "medina_order" preference, binds the views
 * and opens the DAO. It then pre-fills the field with any number already stored for the user id,
 * which is the "id" preference passed through AES.decrypt with Res1 and Res2. On submit, input
 * longer than 12 characters is saved as a PHONE row with UNSYNCED status. Shorter input only shows
 * a toast.
 */
package com.cymetra.haj.android.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.cymetra.haj.android.R
import com.cymetra.haj.android.SyncPipeline
import com.cymetra.haj.android.crypto.AES
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.interfaces.interface_daoReference
import com.cymetra.haj.android.sampleClasses.PHONE

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Activity_validateKargozarNumber : AppCompatActivity(), View.OnClickListener {
    lateinit var vSubmit                                : Button
    lateinit var vPhoneNumber                           : EditText

    lateinit var sp                                     : SharedPreferences
    lateinit var myDao                                   : interface_daoReference

    /**
     * Res1 and Res2 are the key and IV arguments given to AES.decrypt for the stored "id" value.
     */
    var Res1 = com.cymetra.haj.android.util.Constants.AES_KEY
    var Res2 = com.cymetra.haj.android.util.Constants.AES_IV

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_validate_kargozar_number)
        sp = this.getSharedPreferences("user", Context.MODE_PRIVATE)
        val parent = findViewById<ConstraintLayout>(R.id.parent)
        // When "medina_order" is absent the default matches, so the splash background is used.
        if (sp.getString("medina_order", "قبل") == "قبل")
            parent.background = ContextCompat.getDrawable(this, R.drawable.splash_bg)
        else
            parent.background = ContextCompat.getDrawable(this, R.drawable.bg_medina)


        // initViews must run before initListeners and the setText below, since both use the
        // lateinit views.
        initViews()
        initListeners()

        myDao                                           = Database_haj(this).myDao()
        // A missing "id" passes an empty string to decrypt.
        val userNumber = AES.decrypt(Res1, Res2, sp.getString("id", "")!!)
        val prevNumber = myDao.get_phone(userNumber)
        // A null result means no row for this user, and the field stays empty.
        if (prevNumber != null) vPhoneNumber.setText(prevNumber.number)
    }

    private fun initListeners() {
        vSubmit.setOnClickListener(this)
        vPhoneNumber.setOnClickListener(this)
    }

    private fun initViews() {
        vSubmit                                         = findViewById(R.id.button_submit)
        vPhoneNumber                                    = findViewById(R.id.edittext_phoneNumber)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onClick(v: View?) {
        // A null view throws here; a click on the phone field matches no branch.
        when(v!!){
            vSubmit -> {
                val phoneNumber                         = vPhoneNumber.text.toString()
                // This counts characters, not digits: 12 characters are rejected and 13 are
                // accepted.
                if(phoneNumber.isNotEmpty() && phoneNumber.length > 12) {
                    val userNumber = AES.decrypt(Res1, Res2, sp.getString("id", "")!!)
                    // The row gets null in its third field and the UNSYNCED name of
                    // SyncPipeline.Sync_status.
                    myDao.insert_phone(
                        PHONE(
                            userNumber,
                            phoneNumber,
                            null,
                            SyncPipeline.Sync_status.UNSYNCED.name
                        )
                    )
                    sp.edit().putString("logStatus", "logged").apply()
                    val myIntent = Intent(this, MainActivity::class.java)
                    // With CLEAR_TOP, an existing MainActivity in the task has the activities
                    // above it cleared.
                    myIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(myIntent)
                    finish()
                }
                else
                    Toast.makeText(this, "شماره موبایل وارد شده باید حداقل 13 رقم باشد", Toast.LENGTH_SHORT).show()

            }
        }
    }
}
