/*
 * Runs once per process, before any screen or service starts. It records the database folder in a
 * static field and initialises the networking and font libraries. On Android 8 and later it also
 * registers the channel that LocationService posts its foreground notification to.
 */
package com.cymetra.haj.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.androidnetworking.AndroidNetworking;
import com.cymetra.haj.android.database.SchemaHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/** Sets up networking, the default font and the "general" notification channel. */
public class HajApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // DBPATH is the folder that would hold theme.so, plus a trailing slash, so SchemaHelper
        // can append file names to it.
        SchemaHelper.DBPATH = getDatabasePath("theme.so").getParent() + "/";
        AndroidNetworking.initialize(getApplicationContext());
        // IRANSans becomes the default font wherever a context is wrapped with
        // CalligraphyContextWrapper, as the activities do in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(Utils.FONT_iranSans)
                .setFontAttrId(uk.co.chrisjenx.calligraphy.R.attr.fontPath)
                .build());
        // Notification channels exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("general", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
