/*
 * Shows the splash layout with the app version and makes sure LocationService is running. After a
 * two-second delay it opens the screen that matches the saved "logStatus", then finishes itself.
 */
package com.cymetra.haj.android.activities;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetra.haj.android.LocationService;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.util.Constants;

public class Activity_splashScreen extends AppCompatActivity {

    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_page);

        sp = getSharedPreferences("user" , MODE_PRIVATE);

        TextView version = findViewById(R.id.version);

        try {
            // If reading the version name throws, the error is logged and the view keeps its
            // layout text.
            version.setText("v " + Constants.CURRENT_VERSION_NAME(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs the service check on a worker thread, off the UI thread. LocationService is started
        // only if no running service matches its class name, and any failure is only logged.
        new Thread() {

            @Override
            public void run() {
                try {

                    boolean foundServiceUp = false;
                    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                        if (LocationService.class.getName().equals(service.service.getClassName())) {
                            foundServiceUp = true;
                            break;
                        }
                    }

                    if (!foundServiceUp) {
                        Intent locationIntent = new Intent(getBaseContext(), LocationService.class);
                        startService(locationIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }.start();


        // The Handler is created on the main thread in onCreate, so the routing runs there after
        // 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A missing key counts as "none" and opens the entry screen; any other unlisted
                // value starts nothing, yet the splash still finishes.
                switch (sp.getString("logStatus" , "none")){
                    case "none":
                        Intent intent = new Intent(Activity_splashScreen.this, Activity_zaerEntry.class);
                        startActivity(intent);
                        break;
                    case "logged":
                        Intent intentMain = new Intent(Activity_splashScreen.this, MainActivity.class);
                        startActivity(intentMain);
                        break;
                    case "number":
                        Intent intentValidate = new Intent(Activity_splashScreen.this, Activity_validateKargozarNumber.class);
                        startActivity(intentValidate);
                        break;
                    case "password":
                        Intent intentPassword = new Intent(Activity_splashScreen.this, Activity_validateKargozarPassword.class);
                        startActivity(intentPassword);
                        break;
                }
                // Runs in every case, so Back never returns to the splash.
                finish();
            }
        }, 2000);
    }
}
