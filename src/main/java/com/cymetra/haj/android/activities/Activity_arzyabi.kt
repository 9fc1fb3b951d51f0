/*
 * Shows a three-level fragment flow in one container: the selector (tag FORM), then a form
 * (FIELD), then a field detail (FIELD_VALUE). Fragments move forward through the
 * interface_generics open methods, and each one swaps the container, records the level in
 * currentFragment and sets the title. The toolbar back button and system back both step one level
 * up, and from FORM they open Activity_b3 and finish. The level and title survive recreation
 * through the saved-state bundle.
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Activity_arzyabi : AppCompatActivity(), interface_generics, View.OnClickListener {

    lateinit var vFragmentContainer: FrameLayout
    lateinit var vBack: ImageButton
    lateinit var vTitle: TextView

    /**
     * Holds the visible level, which drives back navigation; the selector level is named FORM even
     * though it shows Fragment_genericSelector.
     */
    var currentFragment: String = FORM

    /**
     * One selector instance is kept, so returning to FORM reattaches the same object instead of
     * building a new one.
     */
    var fForms: Fragment_genericSelector = Fragment_genericSelector()
    lateinit var fragmentManager: FragmentManager

    companion object {
        const val FORM = "FORM"
        const val FIELD = "FIELD"
        const val FIELD_VALUE = "FIELD_VALUE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_container)
        vFragmentContainer = findViewById(R.id.fragmentContainer)
        vTitle = findViewById(R.id.textview_title)
        vBack = findViewById(R.id.imagebutton_back)
        vBack.setOnClickListener(this)
        vTitle.text = "ارزیابی روحانیون"
        currentGenericDb = "b3_ahkam"

        fragmentManager = supportFragmentManager
        // A recreated screen keeps its restored fragment and level.
        if (savedInstanceState != null) {
            currentFragment = savedInstanceState.getString("currentFragment", FORM)!!
            vTitle.text = savedInstanceState.getCharSequence("title")
            // Returning here skips adding the selector, because the FragmentManager restores the
            // previous fragments itself and adding it again would stack a second one.
            return
        }
        // commitAllowingStateLoss does not throw when state is already saved, unlike commit(), but
        // the change may then be lost on restore.
        fragmentManager
            .beginTransaction()
            .add(vFragmentContainer.id, fForms, FORM)
            .commitAllowingStateLoss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currentFragment", currentFragment)
        outState.putCharSequence("title", vTitle.text)
    }

    /**
     * A new Fragment_genericForm is created each time, so anything held by the previous form
     * instance is not carried over.
     */
    private fun replaceGenericForm() {
        fragmentManager
            .beginTransaction()
            .replace(vFragmentContainer.id, Fragment_genericForm(), FIELD)
            .commitAllowingStateLoss()

        currentFragment = FIELD
        vTitle.text = "انتخاب فرم"
    }

    private fun replaceGenericSelector() {
        fragmentManager
            .beginTransaction()
            .replace(vFragmentContainer.id, fForms, FORM)
            .commitAllowingStateLoss()

        currentFragment = FORM
        vTitle.text = "ارزیابی روحانیون"
    }

    private fun replaceGenericField() {
        fragmentManager
            .beginTransaction()
            .replace(vFragmentContainer.id, Fragment_genericField(), FIELD_VALUE)
            .commitAllowingStateLoss()

        currentFragment = FIELD_VALUE
        vTitle.text = "جزئیات"
    }

    override fun openGenericForm() {
        replaceGenericForm()
    }

    override fun openGenericField() {
        replaceGenericField()
    }

    override fun openGenericSelector() {
        replaceGenericSelector()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Each level maps to the level above it; a currentFragment value outside the three
            // constants does nothing.
            vBack.id -> when(currentFragment) {
                    FIELD_VALUE -> replaceGenericForm()
                    FIELD -> replaceGenericSelector()
                    FORM -> {
                        startActivity(Intent(this, Activity_b3::class.java))
                        finish()
                    }
                }
        }
    }

    /**
     * super is not called, so back never uses default popping; at FORM it launches Activity_b3
     * rather than returning to whatever screen came before.
     */
    override fun onBackPressed() {
        when(currentFragment) {
            FIELD_VALUE -> replaceGenericForm()
            FIELD -> replaceGenericSelector()
            FORM -> {
                startActivity(Intent(this, Activity_b3::class.java))
                finish()
            }
        }
    }

    /**
     * Wrapping the base context lets Calligraphy apply its fonts to the views this activity
     * inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
