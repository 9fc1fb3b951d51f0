/*
 * Shows a screen with a toolbar and a navigation drawer, and passes drawer and options-menu
 * selections to MenuHelper. A button opens Details with a fixed id.
 */
package com.cymetra.haj.android.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.util.MenuHelper;

public class CartDetect extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Created in onCreate. Both selection callbacks forward to it.
     */
    com.cymetra.haj.android.util.MenuHelper menuHelper;

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        return menuHelper.onNavigationItemSelected(menuItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuHelper.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar actions. Returning true makes the menu show.
        getMenuInflater().inflate(R.menu.navigation_action,menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_detect);
        Toolbar toolbar = findViewById(R.id.navigation_action);
        toolbar.setTitle(R.string.cart_detect);
        setSupportActionBar(toolbar);
        navigationView = findViewById(R.id.main_navigation);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawerlayout);
        // The toggle ties the drawer to the action bar's home icon. syncState makes the indicator
        // match the drawer's current state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // Turns on the home button, whose taps reach onOptionsItemSelected and so MenuHelper.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        menuHelper = new MenuHelper(this);

        Button button = findViewById(R.id.button2);
        button.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // Passes a fixed string under the "id" extra, which Details receives.
                Intent in = new Intent(getApplicationContext(), Details.class);
                in.putExtra("id", "3789531");
                startActivity(in);
            }
        });
    }
}
