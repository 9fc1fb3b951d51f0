/*
 * Shows a menu screen whose buttons open other activities or show HTML content in dialogs.
 * onCreate binds the views, sends every click to onClick and picks the background from the "user"
 * preferences. If the "agreedWithPromiseAgreement" key is absent, onCreate opens a mandatory
 * agreement dialog. Accepting stores that key; exiting closes the activity. Both dialog methods
 * inflate the same layout, load an HTML asset into its WebView and keep the created dialog in the
 * shared dialog field.
 */
package com.cymetra.haj.android.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.cymetra.haj.android.R
import com.cymetra.haj.android.Utils
import com.cymetra.haj.android.database.Database_haj

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * The activity is its own click listener, so one onClick handles the back button and all six menu
 * buttons.
 */
class Activity_kargozar: AppCompatActivity(),View.OnClickListener {
    lateinit var vTitle: TextView
    lateinit var vBack: ImageButton
    lateinit var vSaveMobile: Button
    lateinit var vSearchMobile: Button
    lateinit var vReport: Button
    lateinit var vPromiseAgreement: Button
    lateinit var vManshoor: Button
    lateinit var vChartView: Button
    lateinit var sp: SharedPreferences
    /**
     * Holds whichever dialog was created last; the accept listener dismisses the dialog through
     * this field.
     */
    var dialog: AlertDialog?=null
    lateinit var rule_id: String
    lateinit var parent : ConstraintLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kargozar)
        vReport= findViewById(R.id.button_saveReport)
        vReport.setOnClickListener(this)
        vSaveMobile= findViewById(R.id.button_saveMobile)
        vSaveMobile.setOnClickListener(this)
        vSearchMobile= findViewById(R.id.button_searchMobile)
        vSearchMobile.setOnClickListener(this)
        vPromiseAgreement= findViewById(R.id.button_promiseAgreement)
        vPromiseAgreement.setOnClickListener(this)
        vManshoor= findViewById(R.id.button_manshoor)
        vManshoor.setOnClickListener(this)
        vChartView = findViewById(R.id.button_chartView)
        vChartView.setOnClickListener(this)
        vTitle = findViewById(R.id.textview_title)
        vTitle.text = "کارگزاران"
        parent = findViewById(R.id.parent)
        vBack=findViewById(R.id.imagebutton_back)
        vBack.setOnClickListener(this)
        sp = getSharedPreferences("user",Context.MODE_PRIVATE)
        // When the key is missing, getString returns the non-null default "", so the !! does not
        // throw in that case.
        rule_id = sp.getString("rule","")!!
        val database = Database_haj(this.applicationContext)
        database.myDao()

        // The check is on the key's presence, not its value. Accept only ever writes true, and
        // that write ends the prompt on later launches.
        if (!sp.contains("agreedWithPromiseAgreement"))
            showPromiseAgreement(false)
        // A missing "medina_order" key falls back to the compared default, giving splash_bg; any
        // other stored value gives bg_medina.
        if(sp.getString("medina_order","قبل")=="قبل")
            parent.background=ContextCompat.getDrawable(this, R.drawable.splash_bg)
        else parent.background=ContextCompat.getDrawable(this, R.drawable.bg_medina)

    }
    /**
     * When agreed is true, the dialog is a read-only view with its controls hidden and is
     * cancelable. When false, it cannot be cancelled, so the user must either accept or exit.
     */
    private fun showPromiseAgreement(agreed:Boolean){
        val alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_kargozar_promise_agreement,null,false)
        val title = alertDialogView.findViewById<TextView>(R.id.text)
        val accept = alertDialogView.findViewById<Button>(R.id.button_accept)
        val exit = alertDialogView.findViewById<Button>(R.id.button_exit)
        val checkbox = alertDialogView.findViewById<CheckBox>(R.id.checkbox_promiseAgreementChecked)

        val alertDialog = AlertDialog.Builder(this)

        if (agreed){
            accept.visibility=View.GONE
            exit.visibility=View.GONE
            title.visibility=View.GONE
            checkbox.visibility=View.GONE
            alertDialog.setCancelable(true)
        }
        else{
            // Accept starts disabled and dimmed to 0.3 alpha until the checkbox is ticked.
            alertDialog.setCancelable(false)
            checkbox.isEnabled = true
            title.isEnabled= true
            accept.isEnabled= false
            accept.alpha= 0.3f
            // Accept is enabled only while the checkbox is checked.
            checkbox.setOnCheckedChangeListener { _, isChecked ->
                accept.alpha= if (isChecked) 1f else 0.3f
                accept.isEnabled= isChecked
            }
            // The dialog field is assigned further down, before show(), so it is non-null by the
            // time a click can arrive.
            accept.setOnClickListener {
                sp.edit()!!.putBoolean("agreedWithPromiseAgreement",true).apply()
                dialog!!.dismiss()
            }
            // Exiting finishes the activity without saving the agreement, so the dialog appears
            // again on the next launch.
            exit.setOnClickListener {
                finish()
            }
        }



        val webView:WebView = alertDialogView.findViewById<WebView>(R.id.webView)
        val string = Utils(this).readFileContent("misagh_name.html")
        // There is no base URL, and the encoding is given as utf-8 for the asset text read by
        // Utils.
        webView.loadDataWithBaseURL(null,string,"text/html","utf-8",null)
        alertDialog.setView(alertDialogView)
        dialog = alertDialog.create()
        dialog!!.show()
    }

    /**
     * Reuses the agreement layout, also hiding text2, and is always cancelable. Creating it
     * overwrites the shared dialog field.
     */
    private fun showManshoor(){
        val alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_kargozar_promise_agreement,null,false)
        val title = alertDialogView.findViewById<TextView>(R.id.text)
        val title_border = alertDialogView.findViewById<TextView>(R.id.text2)
        val accept = alertDialogView.findViewById<Button>(R.id.button_accept)
        val exit = alertDialogView.findViewById<Button>(R.id.button_exit)
        val checkbox = alertDialogView.findViewById<CheckBox>(R.id.checkbox_promiseAgreementChecked)
        val alertDialog = AlertDialog.Builder(this)
        title_border.visibility=View.GONE
        accept.visibility=View.GONE
        exit.visibility=View.GONE
        title.visibility=View.GONE
        checkbox.visibility=View.GONE
        alertDialog.setCancelable(true)
        val webView:WebView = alertDialogView.findViewById<WebView>(R.id.webView)
        val string = Utils(this).readFileContent("manshor_akhlaghi.html")
        webView.loadDataWithBaseURL(null,string,"text/html","utf-8",null)
        alertDialog.setView(alertDialogView)
        dialog = alertDialog.create()
        dialog!!.show()
    }
    /**
     * A null view, or an id with no matching branch, does nothing. Report, save-mobile and
     * search-mobile replace this screen. Chart view leaves it on the back stack.
     */
    override fun onClick(v: View?) {
        when(v?.id){

            vReport.id->{
                startActivity(Intent(this,Activity_tasks::class.java))
                finish()
            }
            vSaveMobile.id->{
                startActivity(Intent(this,Activity_saveMobile::class.java))
                finish()
            }
            vSearchMobile.id->{
                startActivity(Intent(this,Activity_searchMobile::class.java))
                finish()
            }
            vBack.id->{
finish()
            }
            vPromiseAgreement.id->{
                // Passing true reopens the agreement read-only, without its checkbox or buttons.
                showPromiseAgreement(true)
            }
            vManshoor.id->{
                showManshoor()
            }
            vChartView.id->{
                startActivity(Intent(this,Activity_chartView::class.java))
            }
        }
    }
    /**
     * Wraps the base context with CalligraphyContextWrapper before any views are inflated,
     * including the dialog layouts.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
