/*
 * Hosts a three-level screen in one container. The levels are the selector (FORM), the form
 * (FIELD) and the field detail (FIELD_VALUE). Fragments call the interface_generics methods to
 * move between levels. The on-screen back button and the system back key each move up one level;
 * at the top level they open Activity_b3 and finish. The current level and title are saved in
 * onSaveInstanceState and restored in onCreate, and the database prefix from the launching intent
 * goes into a top-level variable.
 */
package com.cymetra.haj.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.cymetra.haj.android.R
import com.cymetra.haj.android.fragments.Fragment_genericField
import com.cymetra.haj.android.fragments.Fragment_genericForm
import com.cymetra.haj.android.fragments.Fragment_genericSelector
import com.cymetra.haj.android.interfaces.interface_generics
import com.cymetra.haj.android.sampleClasses.B3
import com.cymetra.haj.android.sampleClasses.GENERIC_FORM
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

var selectorTarget: B3? = null
var formTarget: GENERIC_FORM? = null
/**
 * Set in onCreate from the launching intent. Being top-level, it outlives this activity and keeps
 * its value until the next launch overwrites it.
 */
var currentGenericDb=""

class Activity_genericContainer : AppCompatActivity(), interface_generics, View.OnClickListener {

    lateinit var vBack :ImageButton
    lateinit var vFragmentContainer:FrameLayout
    lateinit var vTitle :TextView
    lateinit var fragmentManager: FragmentManager
    /**
     * This single selector instance is reused each time the user returns to the top level, while
     * the other two levels get a new fragment on every visit.
     */
    var fForms = Fragment_genericSelector()
    /**
     * Names the level on screen with the same strings used as fragment tags; both back paths
     * decide their step from it alone.
     */
    var currentFragment = FORM

    /**
     * Each constant serves both as a fragment tag and as the level value stored in the saved
     * state.
     */
    companion object{
        const val FIELD = "FIELD"
        const val FIELD_VALUE = "FIELD_VALUE"
        const val FORM = "FORM"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_container)

        // Both !! operators throw if the activity starts without extras or without a dbPrefix
        // string, so every caller must supply one.
        val dbKey = intent.extras!!.getString("dbPrefix")!!
        currentGenericDb = dbKey

        vFragmentContainer = findViewById(R.id.fragmentContainer)
        vTitle = findViewById(R.id.textview_title)
        vBack = findViewById(R.id.imagebutton_back)
        vBack.setOnClickListener(this)
        vTitle.text = "ارزیابی اعمال"

        fragmentManager = supportFragmentManager
        // A recreated screen keeps its restored fragment and level.
        if (savedInstanceState != null) {
            // Falls back to FORM if the bundle has no saved level.
            currentFragment = savedInstanceState.getString("currentFragment", FORM)!!
            vTitle.text = savedInstanceState.getCharSequence("title")
            return
        }
        val genericsTransaction = fragmentManager.beginTransaction()
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost of the change possibly not being restored.
        genericsTransaction.add(vFragmentContainer.id, fForms, FORM).commitAllowingStateLoss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currentFragment", currentFragment)
        outState.putCharSequence("title", vTitle.text)
    }

    /**
     * Entered both forward from the selector and backward from the field detail.
     */
    private fun replaceGenericForm(){
        val fieldsTransaction = fragmentManager.beginTransaction()
        fieldsTransaction.replace(vFragmentContainer.id, Fragment_genericForm(), FIELD).commitAllowingStateLoss()
        currentFragment = FIELD
        vTitle.text = "انتخاب فرم"
    }
    private fun replaceGenericSelector(){
        val selectorTransaction = fragmentManager.beginTransaction()
        selectorTransaction.replace(vFragmentContainer.id, fForms, FORM).commitAllowingStateLoss()
        currentFragment = FORM
        vTitle.text = "ارزیابی اعمال"
    }
    private fun replaceGenericField(){
        val fieldsTransaction = fragmentManager.beginTransaction()
        fieldsTransaction.replace(vFragmentContainer.id, Fragment_genericField(), FIELD_VALUE).commitAllowingStateLoss()
        currentFragment = FIELD_VALUE
        vTitle.text = "جزئیات"
    }

    //interface
    override fun openGenericForm() {
        replaceGenericForm()
    }

    override fun openGenericField() {
        replaceGenericField()
    }

    override fun openGenericSelector() {
        replaceGenericSelector()
    }

    //click actions
    override fun onClick(v: View?) {
        // Only the back button is handled. The step depends on the level: FIELD_VALUE goes to
        // FIELD, FIELD goes to FORM, and FORM leaves for Activity_b3.
        when(v?.id){
            vBack.id->{
                when(currentFragment){
                    FIELD_VALUE->{
                        replaceGenericForm()
                    }
                    FIELD->{
                        replaceGenericSelector()
                    }
                    FORM->{
                        val intentToMain = Intent(this, Activity_b3::class.java)
                        startActivity(intentToMain)
                        finish()
                    }
                }
            }
        }
    }

    //backbutton actions
    override fun onBackPressed() {
        // Mirrors onClick so the system back key and the on-screen button act the same. super is
        // not called, so the system never finishes the activity on its own.
        when(currentFragment){
            FIELD_VALUE->{
                replaceGenericForm()
            }
            FIELD->{
                replaceGenericSelector()
            }
            FORM->{
                val intentToMain = Intent(this, Activity_b3::class.java)
                startActivity(intentToMain)
                finish()
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
