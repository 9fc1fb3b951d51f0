/*
 * The password check compares the stored pref "p" with the AES encryption of the typed text, so
 * the typed password is compared only in encrypted form. On a match, the shared targetB3s list is
 * rebuilt from the caravan's persons before Activity_arzyabi starts. Back always opens Activity_b3
 * instead of returning to the previous screen.
 */
package com.cymetra.haj.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.cymetra.haj.android.R
import com.cymetra.haj.android.crypto.AES
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.sampleClasses.B3
import com.cymetra.haj.android.util.Constants

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Gate of the clergy evaluation: the staff password given at login (pref "p") opens
 * Activity_arzyabi for the clergy of the caravan; back returns to Activity_b3.
 */
class Activity_b3_login : AppCompatActivity(), View.OnClickListener {
    lateinit var vPassword: EditText
    lateinit var vSubmit: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_kargozar_password)
        vPassword = findViewById(R.id.edittext_password)
        vSubmit = findViewById(R.id.button_submit)
        vSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val sp = getSharedPreferences("user", Context.MODE_PRIVATE)
        val stored = sp.getString("p", null)
        val typed = vPassword.text.toString()
        // Fails when nothing is typed or when no password was stored at login.
        if (typed.isNotEmpty() && stored != null && stored == AES.encrypt(Constants.AES_KEY, Constants.AES_IV, typed)) {
            // The clergy of the caravan are the persons to evaluate.
            targetB3s!!.clear()
            // The caravan comes from the pref "pg", with an absent pref read as an empty string;
            // the second filter is also passed as an empty string.
            for (person in Database_haj(this).myDao().get_allTargets(sp.getString("pg", "") ?: "", ""))
                // pt may be null; the == true test treats null as no match.
                if (person.pt?.contains("روحان") == true)
                    // Each entry carries the person id, the full name and a national-code label.
                    targetB3s!!.add(B3(person.id, person.name + " " + person.family, "کد ملی : " + person.id))
            startActivity(Intent(this, Activity_arzyabi::class.java))
            finish()
        } else {
            Toast.makeText(this, "رمز عبور صحیح نیست", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        startActivity(Intent(this, Activity_b3::class.java))
        finish()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
