/*
 * Shows a scrolling list of emergency calls inside the shared navigation-drawer layout, with a
 * back button that closes the screen. onCreate must install the drawer layout first, because the
 * RecyclerView and back button are looked up in that inflated content. attachBaseContext wraps the
 * context with Calligraphy before any of this runs.
 */
package com.cymetra.haj.android.activities

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrovio.library.Utils
import com.cymetra.haj.android.NavigationDrawer_bodyClickListener
import com.cymetra.haj.android.NavigationDrawer_headerClickListener
import com.cymetra.haj.android.R
import com.cymetra.haj.android.adapters.Adapter_emergencyCalls
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Activity_emergencyCalls : AppCompatActivity() {

    lateinit var adapter: Adapter_emergencyCalls
    lateinit var recyclerview: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The drawer is anchored with Gravity.RIGHT, and both drawer listeners get this activity
        // as their context.
        Utils(this).setContentViewWithNavigation(
                this,
                R.layout.activity_emergency_calls,
                NavigationDrawer_bodyClickListener(this, this),
                NavigationDrawer_headerClickListener(this),
                R.layout.navigation_header,
                Gravity.RIGHT,
                R.id.imagebutton_navigation,
                R.raw.navigation
        )

        adapter = Adapter_emergencyCalls(this, this)
        recyclerview = findViewById(R.id.recyclerView)
        recyclerview.adapter = adapter
        // A vertical LinearLayoutManager is needed here; without a layout manager the RecyclerView
        // lays out no rows.
        recyclerview.layoutManager = LinearLayoutManager(this)

        //set on click listeners
        findViewById<ImageButton>(R.id.imagebutton_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
