/*
 * Shows a two-level list in one container: an actions fragment and, for a chosen KGZ_ACTION, a
 * tasks fragment. It switches between them with replace transactions and keeps currentFragment and
 * the title in step with what is shown. Fragments move forward through the interface_kgz_tasks
 * callbacks. The back button and system back share one branch set: the tasks level returns to
 * actions, and the actions level opens Activity_kargozar and finishes. The level and title go into
 * the saved state bundle, and on recreation they are restored without adding a fragment again.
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
import com.cymetra.haj.android.fragments.Fragment_kgz_actions
import com.cymetra.haj.android.fragments.Fragment_kgz_tasks
import com.cymetra.haj.android.fragments.actionTarget
import com.cymetra.haj.android.interfaces.interface_kgz_tasks
import com.cymetra.haj.android.sampleClasses.KGZ_ACTION

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Activity_tasks : AppCompatActivity(), interface_kgz_tasks, View.OnClickListener {
    lateinit var vTitle                     : TextView
    lateinit var vBack                      : ImageButton
    lateinit var vFragmentContainer         : FrameLayout

    lateinit var fragmentManager            : FragmentManager
    /**
     * One actions fragment instance is created with the activity and reused by every replace back
     * to the actions level.
     */
    var fActions                    = Fragment_kgz_actions()
    /**
     * Holds one of the companion values and decides where back goes; it starts at ACTIONS because
     * onCreate first shows fActions.
     */
    var currentFragment             = ACTIONS

    /**
     * These values serve both as fragment tags in transactions and as the level stored in the
     * saved state.
     */
    companion object {
        const val ACTIONS           = "ACTION"
        const val ACTIVITY          = "TASK_REFERENCE"
        const val DETAILS           = "FIELD_VALUE"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks)

        vFragmentContainer                  = findViewById(R.id.fragmentContainer)
        vTitle                              = findViewById(R.id.textview_title)
        vBack                               = findViewById(R.id.imagebutton_back)
        vBack.setOnClickListener(this)
        vTitle.text                         = "اقدام ها"
        fragmentManager                     = supportFragmentManager
        // A recreated screen keeps its restored fragment and level.
        if (savedInstanceState != null) {
            // A missing key falls back to ACTIONS; the return skips the add below, which would
            // otherwise put a second actions fragment in the container.
            currentFragment                 = savedInstanceState.getString("currentFragment", ACTIONS)!!
            vTitle.text                     = savedInstanceState.getCharSequence("title")
            return
        }
        // add fragment (fActions) to the container (vFragmentContainer):
        val fragTransaction                 = fragmentManager.beginTransaction()
        // commitAllowingStateLoss lets the commit run even after state was saved, though such a
        // change can be lost if the activity is recreated.
        fragTransaction
            .add(vFragmentContainer.id, fActions, ACTIONS)
            .commitAllowingStateLoss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currentFragment", currentFragment)
        outState.putCharSequence("title", vTitle.text)
    }

    /**
     * Each call builds a new tasks fragment for action; level and title are set together so
     * onSaveInstanceState stores a matching pair.
     */
    private fun replaceTasks(action: KGZ_ACTION) {
        val fragTransaction                 = fragmentManager.beginTransaction()
        fragTransaction
            .replace(vFragmentContainer.id, Fragment_kgz_tasks.newInstance(action), ACTIVITY)
            .commitAllowingStateLoss()
        currentFragment                     = ACTIVITY
        vTitle.text                         = "فعالیت ها"
    }
    private fun replaceActions() {
        val fragTransaction                 = fragmentManager.beginTransaction()
        fragTransaction
            .replace(vFragmentContainer.id, fActions, ACTIONS)
            .commitAllowingStateLoss()
        currentFragment                     = ACTIONS
        vTitle.text                         = "اقدام ها"
    }

    /**
     * These are the callbacks the hosted fragments use to switch level.
     */
    override fun openTasks(action: KGZ_ACTION) { replaceTasks(action) }
    override fun openActions() { replaceActions() }

    /**
     * Only the back button's id is handled; a null view or any other id does nothing.
     */
    override fun onClick(v: View?) {
        val id      = v?.id
        when(id) {
            vBack.id -> {
                when(currentFragment) {
                    ACTIVITY -> replaceActions()
                    DETAILS -> {
                        // actionTarget must be non-null here or the !! throws.
                        replaceTasks(actionTarget!!)
                    }
                    ACTIONS -> {
                        startActivity(Intent(this, Activity_kargozar::class.java))
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Mirrors the back-button branches; super is not called, so system back never finishes the
     * activity by default.
     */
    override fun onBackPressed() {
        when(currentFragment) {
            ACTIVITY -> replaceActions()
            DETAILS -> {
                replaceTasks(actionTarget!!)
            }
            ACTIONS -> {
                startActivity(Intent(this, Activity_kargozar::class.java))
                finish()
            }
        }
    }

    /**
     * Wrapping the base context lets Calligraphy apply its fonts to views inflated here.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
