/*
 * Hosts a two-level fragment flow in one container: a list of actions and, once one is chosen, the
 * tasks for that action. Fragments report choices back through interface_skn_tasks (openTasks,
 * openActions). Each of these swaps the container's fragment and updates currentFragment and the
 * title together. The toolbar back button and the system back key both read currentFragment to
 * decide whether to step back a level or leave.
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
import com.cymetra.haj.android.fragments.Fragment_skn_actions
import com.cymetra.haj.android.fragments.Fragment_skn_tasks
import com.cymetra.haj.android.fragments.actionTargetSkn
import com.cymetra.haj.android.interfaces.interface_skn_tasks
import com.cymetra.haj.android.sampleClasses.SKN_ACTION
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Activity_eskan : AppCompatActivity(),interface_skn_tasks,View.OnClickListener {
    /**
     * Must name the fragment now in the container, since both back handlers branch on it; it
     * starts at ACTIONS because onCreate adds the actions fragment.
     */
    var currentFragment = ACTIONS
    /**
     * Created once and reused by every replaceActions call, so returning to the list reinserts
     * this same fragment object rather than a new one.
     */
    var fActions = Fragment_skn_actions()

    lateinit var vFragmentContainer:FrameLayout
    lateinit var fragmentManager: FragmentManager
    lateinit var vTitle:TextView
    lateinit var vBack:ImageButton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks)

        vFragmentContainer=findViewById(R.id.fragmentContainer)
        vTitle = findViewById(R.id.textview_title)
        vBack =findViewById(R.id.imagebutton_back)
        vBack.setOnClickListener(this)

        vTitle.setText("اقدام ها")

        //open the actions list
        fragmentManager = supportFragmentManager
        fragmentManager.beginTransaction()
                .add(vFragmentContainer.id, fActions, ACTIONS)
                .commitAllowingStateLoss()

    }


    private fun replaceTasks(action: SKN_ACTION) {
        fragmentManager.beginTransaction().replace(
                vFragmentContainer.id,
                Fragment_skn_tasks.newInstance(action),
                ACTIVITY
        )
                .commitAllowingStateLoss()
        currentFragment = ACTIVITY
        vTitle.setText("فعالیت ها")
    }

    private fun replaceActions(){
        fragmentManager.beginTransaction().replace(
                vFragmentContainer.id,
                fActions,
                ACTIONS
        )
                .commitAllowingStateLoss()
        currentFragment = ACTIONS
        vTitle.setText("اقدام ها")
    }

    override fun openTasks(action: SKN_ACTION) {
        replaceTasks(action)
    }

    override fun openActions() {
        replaceActions()
    }

    override fun onClick(v: View?) {
        if (v?.id==vBack.id){
            when (currentFragment) {
                ACTIONS -> {
                    finish()
                }
                ACTIVITY -> {
                    replaceActions()
                }
                DETAILS -> {
                    replaceTasks(actionTargetSkn!!)
                }
            }
        }
    }

    /**
     * Differs from the toolbar back button only at the top level: there it opens Activity_avamel
     * before finishing, whereas onClick just finishes.
     */
    override fun onBackPressed() {

        when (currentFragment) {
            ACTIONS -> {
                startActivity(Intent(this,Activity_avamel::class.java))
                finish()
            }
            ACTIVITY -> {
                replaceActions()
            }
            DETAILS -> {
                replaceTasks(actionTargetSkn!!)
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    companion object {
        const val ACTIONS = "ACTION"
        const val ACTIVITY = "TASK_REFERENCE"
        const val DETAILS = "FIELD_VALUE"
    }
}
