/*
 * Offers two actions behind buttons, plus a back button that closes the screen. The report action
 * rebuilds the top-level list targetB3s from the database targets of the stored "pg" value, then
 * opens Activity_genericContainer with a "dbPrefix" extra. The other action opens
 * Activity_b3_login, and both actions finish this activity.
 */
package com.cymetra.haj.android.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.cymetra.haj.android.R
import com.cymetra.haj.android.database.Database_haj
import com.cymetra.haj.android.sampleClasses.B3

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * The list is top-level, so it outlives this activity; it starts empty and is rebuilt on each
 * report click.
 */
var targetB3s: MutableList<B3>? = mutableListOf()

class Activity_b3 : AppCompatActivity(), View.OnClickListener {
    lateinit var vBack: ImageButton
    lateinit var vReport: Button
    lateinit var vRouhaniAnalyze: Button
    lateinit var vTitle: TextView

    lateinit var rule_id: String
    lateinit var sp: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bese)

        vReport = findViewById(R.id.button_saveReport)
        vReport.setOnClickListener(this)
        vRouhaniAnalyze = findViewById(R.id.button_rouhaniAnalyze)
        vRouhaniAnalyze.setOnClickListener(this)

        vTitle = findViewById(R.id.textview_title)
        vTitle.text = "سامانه بعثه"
        vBack = findViewById(R.id.imagebutton_back)
        vBack.setOnClickListener(this)

        sp = getSharedPreferences("user", Context.MODE_PRIVATE)
        rule_id = sp.getString("rule", "")!!
    }

    override fun onClick(v:View?){
        // Dispatch is by view id, and a null view matches no branch.
        when(v?.id){
            vBack.id -> finish()
            vReport.id -> {
                // Clearing first keeps repeated clicks from adding duplicate entries.
                targetB3s!!.clear()
                val targets = Database_haj(this).myDao().get_allTargets(sp.getString("pg", "")!!, "")
                for (person in targets){
                    // For example, id 12 with name A and family B becomes B3(12, "A B", label +
                    // "12").
                    targetB3s!!.add(B3(person.id, person.name + " " + person.family, "کد ملی : " + person.id))
                }

                val intent = Intent(this, Activity_genericContainer::class.java)
                intent.putExtra("dbPrefix", "b3_ahkam")
                startActivity(intent)
                // Finishing here means going back from the opened screen skips this one.
                finish()
            }
            vRouhaniAnalyze.id -> {
                startActivity(Intent(this, Activity_b3_login::class.java))
                finish()
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
