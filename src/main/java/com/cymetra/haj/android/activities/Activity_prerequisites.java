/*
 * Shows a static "before you go" prerequisites page with a toolbar, a back button and a right-side
 * navigation drawer. The language stored in the "user" preferences, defaulting to "fa", is applied
 * in onCreate before the layout is inflated and again on every onResume. The drawer fragment is
 * declared in the layout and wired to the drawer, the toolbar and the preferences.
 */
package com.cymetra.haj.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.fragments.Fragment_NavigationDrawer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_prerequisites extends AppCompatActivity implements View.OnClickListener {
    Utils utils;
    TextView pageTitle ;
    ImageButton navigation ;
    DrawerLayout drawerLayout;
    SharedPreferences sp;
    ImageButton back;
    NavigationView navigationView;

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplying the locale is wrapped in a try block so that a failure only logs and does not
        // interrupt resuming.
        try {
            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
            utils=new Utils(this);
            utils.setLocal(sp.getString("language", "fa"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp=getSharedPreferences("user",MODE_PRIVATE);
        utils=new Utils(this);
        // The locale is set before setContentView, so the inflated views pick up strings for the
        // stored language.
        utils.setLocal(sp.getString("language","fa"));
        setContentView(R.layout.activity_prerequisites);
        pageTitle = findViewById(R.id.textview_pageTitle);
        // This title is overwritten a few lines below with the beforeYouGo text.
        pageTitle.setText(getString(R.string.about_us_activity));
        Toolbar toolbar = findViewById(R.id.navigation_action);
        toolbar.setTitle("");

        pageTitle.setText(R.string.beforeYouGo);
        back =findViewById(R.id.imageButton_back);
        back.setOnClickListener(this);

        drawerLayout = findViewById(R.id.drawerLayout);
        navigation = findViewById(R.id.imagebutton_navigation);
        // The drawer fragment is found by its id in the inflated layout; setUp ties it to the
        // drawer layout, the toolbar and the preferences.
        Fragment_NavigationDrawer fragment = (Fragment_NavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.navigationDrawer);
        fragment.setUp((DrawerLayout) findViewById(R.id.drawerLayout), toolbar,sp);

        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is anchored on the right, so this button toggles it: it closes the
                // drawer if open and opens it otherwise.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        setSupportActionBar(toolbar);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButton_back:
                finish();
                break;

        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
