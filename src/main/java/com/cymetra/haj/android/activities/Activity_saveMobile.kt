/*
 * Lets the user see and replace the mobile number stored for the signed-in user. On creation it
 * reads the encrypted "id" from the "user" preferences, decrypts it with AES, and fills the field
 * with the number saved under that id, if there is one. Saving checks the length, writes a PHONE
 * row for the same decrypted id marked UNSYNCED, and starts SyncPipeline on a background thread.
 * Both the back button and system back go to Activity_kargozar and close this screen.
 */
package com.cymetra.haj.android.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cymetra.haj.android.R
import com.cymetra.haj.android.SyncPipeline
import com.cymetra.haj.android.crypto.AES
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.sampleClasses.PHONE
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Activity_saveMobile : AppCompatActivity(), View.OnClickListener {
    lateinit var vTitle: TextView
    lateinit var vBack: ImageButton
    lateinit var vSave: Button
    private lateinit var vPhoneNumber: EditText
    lateinit var sp: SharedPreferences
    // Arguments passed to AES.decrypt to read the stored user id
    var Res1 = com.cymetra.haj.android.util.Constants.AES_KEY
    var Res2 = com.cymetra.haj.android.util.Constants.AES_IV


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_phone)
        sp = getSharedPreferences("user", Context.MODE_PRIVATE)
        vBack = findViewById(R.id.imagebutton_back)
        vBack.setOnClickListener(this)
        vTitle = findViewById(R.id.textview_title)
        vPhoneNumber = findViewById(R.id.edittext_phoneNumber)
        vSave = findViewById(R.id.button_save)
        vSave.setOnClickListener(this)
        val myDao = Database_haj(this).myDao()
        // The lookup runs synchronously inside onCreate. It uses the empty-string default when no
        // "id" is stored. The field stays empty when no row comes back.
        val phone = myDao.get_phone(AES.decrypt(Res1, Res2, sp.getString("id", "")!!))
        phone?.let {
            vPhoneNumber.setText(phone.number)
        }
        vTitle.setText("بروزرسانی شماره موبایل")
    }

    @SuppressLint("ShowToast")
    override fun onClick(v: View?) {

        if (v?.id == vBack.id) {
            startActivity(Intent(this, Activity_kargozar::class.java))
            finish()
        }
        if (v?.id == vSave.id) {
            val phoneString = vPhoneNumber.text.toString()
            // Only text of 13 or more characters passes. For example, a 12-character entry fails
            // and shows the toast in the else branch.
            if (phoneString.isNotEmpty() && phoneString.length > 12) {
                val myDao = Database_haj(this).myDao()
                // The key is the same decrypted id used for the lookup in onCreate. The third
                // field is left null, and the status is stored as the enum constant's name string.
                myDao.insert_phone(
                    PHONE(
                        AES.decrypt(
                            Res1,
                            Res2,
                            sp.getString("id", "")!!
                        ), phoneString, null, SyncPipeline.Sync_status.UNSYNCED.name
                    )
                )
                Toast.makeText(this, "شماره شما ذخیره شد", Toast.LENGTH_SHORT).show()

                // The pipeline gets applicationContext and runs on its own thread, so the click
                // returns at once. Nothing here waits for it or reports how it ends.
                Thread(Runnable {
                    val pipeline = SyncPipeline(applicationContext)
                    pipeline.start()
                }).start()
            } else {
                Toast.makeText(this, "شماره موبایل وارد شده باید حداقل 13 رقم باشد", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Does the same as the back button, so both paths end on Activity_kargozar.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, Activity_kargozar::class.java))
        finish()
    }

    /**
     * Wrapping the base context lets Calligraphy apply its fonts to the views this activity
     * inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
