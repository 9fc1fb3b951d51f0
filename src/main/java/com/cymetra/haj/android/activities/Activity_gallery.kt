/*
 * Shows a scrolling gallery list inside the shared navigation-drawer layout, plus an overlay for
 * viewing one image full size. openImage loads a drawable resource into the zoomable PhotoView and
 * makes the detail container visible. closeImage, wired to the close button, hides it again. The
 * views are looked up after the drawer layout is set, so the order of steps in onCreate matters.
 */
package com.cymetra.haj.android.activities

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.telrovio.library.Utils
import com.cymetra.haj.android.NavigationDrawer_bodyClickListener
import com.cymetra.haj.android.NavigationDrawer_headerClickListener
import com.cymetra.haj.android.R
import com.cymetra.haj.android.adapters.Adapter_gallery
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Activity_gallery : AppCompatActivity() {

    lateinit var adapter: Adapter_gallery
    lateinit var recyclerview: RecyclerView

    lateinit var vClose:ImageButton
    /**
     * PhotoView is an ImageView that adds pinch-zoom and pan for the enlarged image.
     */
    lateinit var vImageDetail:PhotoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils(this).setContentViewWithNavigation(
                this,
                R.layout.activity_gallery,
                NavigationDrawer_bodyClickListener(this, this),
                NavigationDrawer_headerClickListener(this),
                R.layout.navigation_header,
                Gravity.RIGHT,
                R.id.imagebutton_navigation,
                R.raw.navigation
        )

        adapter = Adapter_gallery(this, this)
        recyclerview = findViewById(R.id.recyclerView)
        recyclerview.adapter = adapter
        recyclerview.layoutManager = LinearLayoutManager(this)

        //set on click listeners
        findViewById<ImageButton>(R.id.imagebutton_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        vClose = findViewById(R.id.imagebutton_close)
        vClose.setOnClickListener { closeImage() }

        vImageDetail=findViewById(R.id.imageview_image)

    }

    /**
     * image is a drawable resource id; vImageDetail must already be bound by onCreate, or the
     * lateinit access throws.
     */
    fun openImage(image: Int) {
        vImageDetail.setImageResource(image)

        val vParent =findViewById<ConstraintLayout>(R.id.containerC_detailParent)
        // The overlay stays shown until closeImage runs; calling openImage again only swaps the
        // picture.
        vParent.visibility = View.VISIBLE
    }

    fun closeImage() {
        val vParent =findViewById<ConstraintLayout>(R.id.containerC_detailParent)
        // GONE removes the overlay from layout entirely, leaving the list beneath it usable again.
        vParent.visibility = View.GONE
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
