/*
 * Lists notifications in a vertical RecyclerView filled by Adapter_notifications, inside a layout
 * that the library helper surrounds with a right-side navigation drawer. The back button closes
 * the screen, and fonts come from the Calligraphy context wrapper.
 */
package com.cymetra.haj.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrovio.library.Utils;
import com.cymetra.haj.android.NavigationDrawer_bodyClickListener;
import com.cymetra.haj.android.NavigationDrawer_headerClickListener;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.adapters.Adapter_notifications;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_notifications extends AppCompatActivity implements View.OnClickListener {
    com.cymetra.haj.android.Utils utils;
    RecyclerView recyclerView;
    Adapter_notifications adapter;
    ImageButton vBack;
    com.telrovio.library.Utils lUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view set here is replaced by the library call below, which installs the
        // notifications layout.
        setContentView(R.layout.activity_about_us);
        lUtils = new com.telrovio.library.Utils(this);
        utils = new com.cymetra.haj.android.Utils(this);
        // Installs the notifications layout with a drawer built from navigation_header, opened
        // from the right by imagebutton_navigation, with body and header click listeners.
        lUtils.setContentViewWithNavigation(this, R.layout.activity_notifications, new NavigationDrawer_bodyClickListener(this,this), new NavigationDrawer_headerClickListener(this),
                R.layout.navigation_header, Gravity.RIGHT, R.id.imagebutton_navigation, R.raw.navigation);
        vBack = findViewById(R.id.imagebutton_back);
        vBack.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter is given only this context, and the list keeps the order in which the
        // adapter supplies items.
        adapter = new Adapter_notifications(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imagebutton_back:
                this.finish();
                break;
        }
    }
}
