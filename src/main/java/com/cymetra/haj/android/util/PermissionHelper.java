package com.cymetra.haj.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cymetra.haj.android.database.Database_haj;

import java.io.File;

/** Location permission, the server's kick flag and the logout shared by the drawer and the older screens. */
public class PermissionHelper {

    /** True when fine location is granted; else asks for it with request code 0. */
    public static boolean hasPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        return false;
    }

    public static void setKickFlag(Context context, boolean kicked) {
        context.getSharedPreferences(Constants.SP_SETTINGS, Context.MODE_PRIVATE).edit().putBoolean(Constants.KICK, kicked).apply();
    }

    /** Clears the login: the user and signed-user preferences, the avatar, the databases and the cache. */
    public static boolean logOut(Context context) {
        try {
            Database_haj.reset();
            context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply();
            context.getSharedPreferences("signed_user", Context.MODE_PRIVATE).edit().clear().apply();
            File avatar = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/avatar");
            if (avatar.exists()) {
                avatar.delete();
            }

            File databases = new File(context.getFilesDir().getParent() + "/databases");
            if (databases.exists()) {
                deleteRecursive(databases);
            }
            File cache = new File(context.getFilesDir().getParent() + "/cache");
            if (cache.exists()) {
                deleteRecursive(cache);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
