/*
 * Opens the friendship-request list. It clears the app's notification with id 1 and builds a
 * toolbar with a drawer toggle and navigation menu. It then starts a GetAllRequest with the server
 * address, the signed-in user's MeliCode and its MD5Hash public hash. Menu and navigation
 * selections are all passed on to a MenuHelper created in onCreate, and a loading view is shown
 * before the request is sent.
 */
package com.cymetra.haj.android.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.SignedUser;
import com.cymetra.haj.android.database.notification;
import com.cymetra.haj.android.friendRequest.GetAllRequest;
import com.cymetra.haj.android.util.ActionHelper;
import com.cymetra.haj.android.util.Constants;
import com.cymetra.haj.android.util.MenuHelper;

import java.util.List;

public class friendshipRequests extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    NavigationView navigationView;
    MenuHelper menuHelper;
    Activity activity;
    List<notification> gNotifications = null;

    /**
     * menuHelper is created in onCreate, which runs before any menu selection can arrive.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return menuHelper.onNavigationItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return menuHelper.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation_action, menu);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Dismisses this app's notification with id 1 when the list opens.
        notificationManager.cancel(1);

        activity = this;

        Toolbar toolbar = findViewById(R.id.navigation_action);
        toolbar.setTitle(R.string.local_friendship_request_list);
        setSupportActionBar(toolbar);

        navigationView = findViewById(R.id.main_navigation);
        navigationView.setNavigationItemSelectedListener(this);

        drawerLayout = findViewById(R.id.drawerlayout);
        // The toggle listens to drawer moves, and syncState aligns its indicator with the drawer's
        // current open or closed state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.Open,
                R.string.Close);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // This relies on setSupportActionBar above, which supplies the action bar configured here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        menuHelper = new MenuHelper(this);

        // Any exception while reading the user or starting the request shows a long toast and
        // closes the screen instead of leaving it on the loading view.
        try {

            ActionHelper.showLoading(activity, R.id.loading, null);
            // The URL joins the dynamic server address with the ALLREQUEST path, and the hash is
            // computed from the same MeliCode that is sent alongside it.
            String URL = Constants.DYNAMIC_IP(getBaseContext()) + Constants.ALLREQUEST;
            SignedUser currentUser = new SchemaHelper(activity).getCurrentUser();
            String meliCode = currentUser.MeliCode;
            String hash = new MD5Hash().GET_PUBLIC_HASH(currentUser.MeliCode);

            new GetAllRequest(activity).execute(URL, meliCode, hash);
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "لیست درخواست ها خالی است", Toast.LENGTH_LONG).show();
            finish();
        }
    }


}
