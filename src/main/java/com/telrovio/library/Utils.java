/*
 * Most methods wrap a single Android call and use only their arguments; navigationParser alone
 * reads the stored context, and setContentViewWithNavigation ties the page layout, the drawer
 * fragment and a toggle button into one DrawerLayout that becomes the activity's content.
 */
package com.telrovio.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telrovio.library.fragments.Fragment_NavigationDrawer;
import com.telrovio.library.interfaces.Navigation_bodyManager;
import com.telrovio.library.interfaces.Navigation_headerManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Shared routines of the library: the navigation drawer around a page, the waiting dialog,
 * permissions, the image picker, Persian dates and the drawer file parser.
 */
public class Utils {

    protected Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * Sets layoutRes as the page of a new DrawerLayout whose drawer, on the side given by gravity,
     * holds the library drawer fragment; the view navButtonId opens and closes it.
     */
    public void setContentViewWithNavigation(AppCompatActivity activity, int layoutRes, Navigation_bodyManager body,
                                             Navigation_headerManager header, int headerLayoutRes, int gravity,
                                             int navButtonId, int navigationRawRes) {
        final DrawerLayout drawer = new DrawerLayout(activity);
        drawer.addView(View.inflate(activity, layoutRes, null), new DrawerLayout.LayoutParams(
                DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));
        FrameLayout panel = new FrameLayout(activity);
        panel.setId(View.generateViewId());
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                (int) (280 * activity.getResources().getDisplayMetrics().density), DrawerLayout.LayoutParams.MATCH_PARENT);
        params.gravity = gravity;
        drawer.addView(panel, params);
        activity.setContentView(drawer);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(panel.getId(), Fragment_NavigationDrawer.newInstance(gravity, drawer, body, header, headerLayoutRes, navigationRawRes))
                .commitNow();
        // Only Gravity.LEFT maps to the left side; every other value, Gravity.START included, is
        // handled as RIGHT.
        final int side = gravity == Gravity.LEFT ? Gravity.LEFT : Gravity.RIGHT;
        View button = activity.findViewById(navButtonId);
        if (button != null) button.setOnClickListener(v -> {
            if (drawer.isDrawerOpen(side)) drawer.closeDrawer(side);
            else drawer.openDrawer(side);
        });
    }

    /** Shows and returns a waiting dialog; from a worker thread the show is posted to the main thread. */
    public Module_dialogWaiting module_waitingDialog(final FragmentManager manager) {
        final Module_dialogWaiting dialog = new Module_dialogWaiting();
        Runnable show = () -> {
            // Showing after the state is saved would throw, so the dialog is then never shown; a
            // later dismiss still works because Module_dialogWaiting only records it.
            if (!manager.isStateSaved()) dialog.show(manager, "waiting");
        };
        // From a worker thread the show is posted and runs after this method returns; a dismiss
        // made in between is kept by the dialog and applied in its onStart.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
        return dialog;
    }

    public void askForPermissions(List<String> permissions, Activity activity, int requestCode) {
        // The list is copied to an array in its own order; the answer arrives in the activity's
        // onRequestPermissionsResult under requestCode.
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), requestCode);
    }

    public void startImagePicker(Activity activity, int requestCode) {
        activity.startActivityForResult(imagePicker(), requestCode);
    }

    public void startImagePicker(Fragment fragment, int requestCode) {
        // This overload sends the picked image to the fragment's onActivityResult instead of its
        // activity's.
        fragment.startActivityForResult(imagePicker(), requestCode);
    }

    private Intent imagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /** The Persian-calendar date of a moment, e.g. "1405/09/26". */
    public String longTopersianDateConvertor(long millis) {
        return new PersianDateFormat("Y/m/d").format(new PersianDate(millis));
    }

    /**
     * Reads the drawer rows from a raw JSON array: {"type":"item","title":…,"icon":drawable name},
     * {"type":"divider"} or a group {"type":…,"title":…}.
     */
    public List<NAVIGATION> navigationParser(int rawRes) {
        List<NAVIGATION> rows = new ArrayList<>();
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            // The \\A delimiter makes Scanner return the whole stream as one token; an empty
            // resource makes next throw, and the catch below then yields an empty list.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                String type = o.getString("type");
                String title = o.optString("title");
                // An icon name with no matching drawable gives 0 from getIdentifier, so the row
                // keeps icon 0 instead of failing.
                int icon = context.getResources().getIdentifier(o.optString("icon"), "drawable", context.getPackageName());
                // Only a type of exactly "item" gets an Item; every row, dividers too, gets a
                // Group with the row's title.
                rows.add(new NAVIGATION(type, type.equals("item") ? new NAVIGATION.Item(title, icon) : null, new NAVIGATION.Group(title)));
            }
        } catch (Exception e) {
            // A malformed row or one without a type stops the loop; the rows parsed before it are
            // still returned.
            e.printStackTrace();
        }
        return rows;
    }
}
