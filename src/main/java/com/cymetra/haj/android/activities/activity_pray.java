/*
 * Shows the list of prayers. After applying the stored language, it fills a vertical RecyclerView
 * through Adaptor_Prays with the titles from Pray.getTitle. It then wires the shared toolbar, the
 * back button and a right-side navigation drawer. All setup happens once in onCreate, and the
 * drawer fragment receives the same "user" preferences the activity reads.
 */
package com.cymetra.haj.android.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.adapters.Adaptor_Prays;
import com.cymetra.haj.android.fragments.Fragment_NavigationDrawer;
import com.cymetra.haj.android.util.Pray;

public class activity_pray extends AppCompatActivity {

    Activity activity;
    SharedPreferences sp;

    RecyclerView recyclerView;
    Adaptor_Prays adaptor_prays;
    TextView pageTitle;
    ImageButton back, navigation;
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pray);

        // Locale setup is best effort: a failure here is printed and the screen still loads, and
        // "fa" is used whenever no "language" value is stored.
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
            Utils utils = new Utils(activity_pray.this);
            utils.setLocal(sharedPreferences.getString("language", "fa"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Prefrence db
        sp = getSharedPreferences("user", MODE_PRIVATE);

        recyclerView = findViewById(R.id.prayRecycleView);
        // The adapter gets the whole title list up front, and the layout manager set next lays the
        // rows out in a single vertical column.
        adaptor_prays = new Adaptor_Prays(activity_pray.this, Pray.getTitle(activity_pray.this));
        recyclerView.setAdapter(adaptor_prays);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity_pray.this));

        back = findViewById(R.id.imageButton_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pageTitle = findViewById(R.id.textview_pageTitle);

        // set toolbar
        Toolbar toolbar = findViewById(R.id.navigation_action);
        // The toolbar's own title is blanked so only the custom pageTitle text shows the screen
        // name.
        toolbar.setTitle("");
        pageTitle.setText(R.string.fragment_home_pray);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawerLayout);
        navigation = findViewById(R.id.imagebutton_navigation);

        Fragment_NavigationDrawer fragment_navigationDrawer = (Fragment_NavigationDrawer)
                getSupportFragmentManager().findFragmentById(R.id.navigationDrawer);

        // The layout must hold a Fragment_NavigationDrawer under navigationDrawer, since the
        // lookup result is cast and used directly.
        fragment_navigationDrawer.setUp(
                (DrawerLayout) findViewById(R.id.drawerLayout),
                toolbar,
                sp);

        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer sits on the right edge, so the button toggles it there: an open
                // drawer is closed and a closed one is opened.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });
    }

}
