/*
 * Routes taps on navigation drawer rows by position. Row 0 returns to the home screen, 1 and 2
 * open the help and about screens, 3 runs an online update check, 4 asks for confirmation and logs
 * out, and any other position shows a "coming soon" toast. Every tap first closes the drawer. Only
 * row 0 can fill nextActivity, and the block after the switch starts that screen and finishes the
 * current one; the other rows start their screens or dialogs directly inside the switch.
 */
package com.cymetra.haj.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.telrovio.library.NAVIGATION;
import com.telrovio.library.interfaces.Navigation_bodyManager;
import com.cymetra.haj.android.activities.AboutUsActivity;
import com.cymetra.haj.android.activities.Activity_help;
import com.cymetra.haj.android.activities.Activity_splashScreen;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.util.ConnectionChecker;
import com.cymetra.haj.android.util.PermissionHelper;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class NavigationDrawer_bodyClickListener implements Navigation_bodyManager {
    /**
     * The screen that hosts the drawer; it is finished when leaving for another top-level screen
     * or when logging out.
     */
    AppCompatActivity activity;
    /**
     * Used to start activities, show toasts and build dialogs; when its class name matches
     * MainActivity it is cast to that type in row 0.
     */
    Context context;

    public NavigationDrawer_bodyClickListener(Context context, AppCompatActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onClick(View view, int position, List<NAVIGATION> navigationItems, DrawerLayout drawerLayout, int drawerGravity) {
        drawerLayout.closeDrawer(drawerGravity);
        AppCompatActivity nextActivity;
        // position is the row index within the drawer list and navigationItems is not consulted,
        // so the order of rows in the drawer must match these case numbers.
        switch (position) {
            case 0:
                // Compares class names rather than instances. From any other screen MainActivity
                // is launched below; from MainActivity itself only goHome runs, and only when home
                // is not already showing.
                if (!context.getClass().getName().equals(MainActivity.class.getName())) {
                    nextActivity = new MainActivity();
                } else {
                    nextActivity = null;
                    MainActivity mainActivity = (MainActivity) context;
                    if (!mainActivity.isAtHome) {
                        mainActivity.goHome();
                    }
                }
                break;
            case 1:
                nextActivity = null;
                // The help and about screens open on top of the current one, which stays open
                // underneath.
                context.startActivity(new Intent(context, Activity_help.class));
                break;
            case 2:
                nextActivity = null;
                context.startActivity(new Intent(context, AboutUsActivity.class));
                break;
            case 3:
                nextActivity = null;
                Toast.makeText(context, R.string.checking, Toast.LENGTH_SHORT).show();
                try {
                    // The network check and the request setup each sit in their own try block; a
                    // failure in the check shows the same toast as having no network.
                    if (ConnectionChecker.hasNetwork(context)) {
                        try {
                            AndroidNetworking.get(Constants.getApiUrl(context, Constants.APIS.UPDATE))
                                    .setPriority(Priority.IMMEDIATE)
                                    .build()
                                    .getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.e("ttt", response.toString());
                                            try {
                                                // A response lacking "message" makes getJSONObject
                                                // throw; the catch below only prints it, so the user
                                                // sees no toast after the first one.
                                                JSONObject message = response.getJSONObject("message");
                                                if (message != null) {
                                                    int currentVersion = com.cymetra.haj.android.util.Constants.CURRENT_VERSION_CODE(context);
                                                    int latestVersion = message.getInt("ver");
                                                    // The version codes are compared as integers. With
                                                    // ver 12 from the server and 10 installed, the
                                                    // browser opens message.url; with 10 and 10, or 9
                                                    // and 10, the "latest version" toast shows instead.
                                                    if (latestVersion > currentVersion) {
                                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse(message.getString("url")));
                                                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work
                                                        // from a Context that is not an Activity.
                                                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(browserIntent);
                                                        Toast.makeText(context, R.string.downloadingLastVersion, Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(context, R.string.youHaveLatestVersion, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(ANError error) {
                                            Log.i("friends", "error");
                                            Log.i("friends", error.getErrorDetail());
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, R.string.notConnectedToInternet, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.notConnectedToInternet, Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                nextActivity = null;
                // The negative button only dismisses the dialog. The positive button clears the
                // login through PermissionHelper.logOut, opens the splash screen with
                // FLAG_ACTIVITY_CLEAR_TOP and finishes the hosting activity.
                new AlertDialog.Builder(context)
                        .setMessage("آیا اطمینان از خروج دارید؟")
                        .setTitle("خروج")
                        .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionHelper.logOut(context);
                                Intent splashIntent = new Intent(context, Activity_splashScreen.class);
                                splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(splashIntent);
                                activity.finish();
                            }
                        })
                        .show();
                break;
            default:
                nextActivity = null;
                Toast.makeText(context, context.getString(R.string.comingSoon), Toast.LENGTH_SHORT).show();
        }
        // Reached only from row 0 when the current screen is not MainActivity. The instance is
        // used only for its class. CLEAR_TOP brings an existing MainActivity in the back stack
        // forward and removes the screens above it, and finish closes the current screen so it
        // does not stay behind.
        if (nextActivity != null) {
            Intent intent = new Intent(context, nextActivity.getClass());
            if (nextActivity.getClass().getName().equals(MainActivity.class.getName())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            context.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onLongClick(View view, int position, List<NAVIGATION> navigationItems) {

    }
}
