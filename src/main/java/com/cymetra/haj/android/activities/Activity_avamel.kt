/*
 * Shows a menu of tappable containers, each of which opens another activity, while the back button
 * closes the screen. Which optional containers appear is decided once in onCreate, from the "rule"
 * and "act_cat_id" strings in the "user" SharedPreferences and, for the eskan entry, a rule list
 * read from the database. The activity registers itself as the click listener for every view, and
 * onClick dispatches by comparing the clicked view with the stored fields.
 */
package com.cymetra.haj.android.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.cymetra.haj.android.R
import com.cymetra.haj.android.database.Database_haj

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Activity_avamel : AppCompatActivity(), View.OnClickListener {
    lateinit var vBack: ImageButton
    lateinit var sp: SharedPreferences
    lateinit var vDaysAction: ConstraintLayout
    lateinit var vB3: ConstraintLayout
    lateinit var vInspection: ConstraintLayout
    lateinit var vKargozaran: ConstraintLayout
    lateinit var vEskan: ConstraintLayout
    lateinit var vZaerFinder: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avamel)

        sp = getSharedPreferences("user", MODE_PRIVATE)

        vBack = findViewById(R.id.imagebutton_back)
        vBack.setOnClickListener(this)
        vDaysAction = findViewById(R.id.containerC_dayActions)
        vDaysAction.setOnClickListener(this)
        vB3 = findViewById(R.id.containerC_bese)
        vB3.setOnClickListener(this)
        vKargozaran = findViewById(R.id.containerC_kargozaran)
        vKargozaran.setOnClickListener(this)
        vEskan = findViewById(R.id.containerC_eskan)
        vEskan.setOnClickListener(this)
        vInspection = findViewById(R.id.containerC_inspection)
        vInspection.setOnClickListener(this)
        vZaerFinder = findViewById(R.id.containerC_zaerFinder)
        vZaerFinder.setOnClickListener(this)

        // The B3 container appears when the stored rule contains this substring; a missing rule
        // reads as "", which contains no non-empty substring, so it stays hidden.
        if (sp.getString("rule", "")!!.contains("روحان")) {
            vB3.visibility = View.VISIBLE
        }

        // Any exception from the database lookup or the parsing is swallowed, which leaves the
        // eskan container in its layout state.
        try{
            // A missing key defaults to "0", so the lookup runs only when the value stored is
            // exactly "20".
            if(sp.getString("act_cat_id", "0") == "20"){
                // The DAO returns one comma-separated string; splitting and trimming turns "a, b"
                // into ["a", "b"], so a stored rule "b" matches.
                if (Database_haj(this).myDao().get_rulesForEskan().split(",").map { it.trim() }.contains(sp.getString("rule", "ttt")!!)) {
                    vEskan.visibility = View.VISIBLE
                }
            }
        }
        catch (e: Exception){

        }

        // Unlike the B3 check above, this needs an exact match of the whole rule.
        if(sp.getString("rule", "") == "بازرس"){
            vInspection.visibility = View.VISIBLE
        }
    }

    /**
     * Wrapping the base context lets the Calligraphy library apply its fonts to views inflated by
     * this activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onClick(v: View?) {
        // The `!!` throws if the callback receives a null view, and each branch compares the view
        // with one of the fields set in onCreate.
        if(v!! == vDaysAction)
            startActivity(Intent(this, Activity_dayActions::class.java))
        else if(v == vInspection)
            startActivity(Intent(this, Activity_inspection::class.java))
        else if(v == vB3)
            startActivity(Intent(this, Activity_b3::class.java))
        else if(v == vKargozaran)
            startActivity(Intent(this, Activity_kargozar::class.java))
        else if(v == vEskan)
            startActivity(Intent(this, Activity_eskan::class.java))
        else if(v == vZaerFinder){
            startActivity(Intent(this, Activity_localSearch::class.java))
        }
        else if(v == vBack)
            finish()
    }
}
