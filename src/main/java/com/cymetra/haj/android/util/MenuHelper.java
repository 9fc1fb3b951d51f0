/*
 * Drives the navigation drawer of a host activity. A constructor finds the drawer and navigation
 * view in the activity's layout, chooses which menu to inflate and fills the drawer header with
 * the user's name, code and picture. The activity then forwards its drawer and options-menu
 * selections to the two handler methods. Those handlers toggle the right-side drawer and then
 * start a target activity, show a coming-soon toast or send the special-page permission request.
 * The signed-in user loaded at construction is kept and reused by the handlers.
 */
package com.cymetra.haj.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.activities.AboutUsActivity;
import com.cymetra.haj.android.activities.friendshipRequests;
import com.cymetra.haj.android.activities.Activity_help;
import com.cymetra.haj.android.activities.Activity_localSearch;
import com.cymetra.haj.android.activities.Activity_sendSos;
import com.cymetra.haj.android.GetSpecialPermission;
import com.cymetra.haj.android.activities.MainActivity;
import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.activities.Activity_notifications;
import com.cymetra.haj.android.OnlineSupport;
import com.cymetra.haj.android.crypto.AES;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.SignedUser;

public class MenuHelper {
    DrawerLayout drawerLayout;
    Activity activity;
    NavigationView navigationView;
    ImageView profilePicture;
    String updateUrl = null;
    String specialPermissionUrl = null;

    SharedPreferences sp;
    /**
     * Signed-in user read from the local database. It is null when nobody is signed in, or when
     * the SharedPreferences constructor was used, so the handlers check it before use.
     */
    SignedUser signedUser;
    /**
     * Any exception while looking up views, reading the user or decrypting is printed and
     * swallowed. Every step after the failing one is skipped, so the helper can end up with only
     * some fields set.
     */
    public MenuHelper(Activity activity) {
        try {
            this.activity = activity;
            drawerLayout = activity.findViewById(R.id.drawerlayout);
            SchemaHelper sh = new SchemaHelper(activity);
            signedUser = sh.getCurrentUser();
            // With no signed-in user, the drawer keeps the menu and header the layout declares,
            // and navigationView and profilePicture stay null.
            if(signedUser != null){
                navigationView = activity.findViewById(R.id.main_navigation);
                // Managers get the manager menu. Other users get the special menu unless Type is
                // 1, in which case the layout's own menu is kept. Old items are cleared first so
                // that inflateMenu replaces the menu rather than adding to it.
                if(signedUser.IsManager){
                    navigationView.getMenu().clear();
                    navigationView.inflateMenu(R.menu.navigation_menu_manager);
                }
                else {
                    if (signedUser.Type != 1){
                        navigationView.getMenu().clear();
                        navigationView.inflateMenu(R.menu.navigation_menu_special);
                    }
                }
                TextView name = navigationView.getHeaderView(0).findViewById(R.id.name);
                TextView melicode = navigationView.getHeaderView(0).findViewById(R.id.melicode);
                profilePicture = navigationView.getHeaderView(0).findViewById(R.id.profilePicture);
                name.setText(signedUser.Name + " " + signedUser.Family);
                // The stored code is AES-decrypted with the app's key and IV constants before
                // display, and a leading plus sign is added.
                melicode.setText("+"+AES.decrypt(Constants.AES_KEY, Constants.AES_IV, signedUser.MeliCode));
                profilePicture.setImageBitmap(Convert.byteToBitmap(signedUser.Image));
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Fills the drawer from SharedPreferences values instead of the database and always uses the
     * manager menu; signedUser is not loaded here.
     */
    public MenuHelper(Activity activity, SharedPreferences sp) {
        this.sp = sp;
        try {
            this.activity = activity;
            drawerLayout = activity.findViewById(R.id.drawerlayout);
            navigationView = activity.findViewById(R.id.main_navigation);
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.navigation_menu_manager);
            TextView name = navigationView.getHeaderView(0).findViewById(R.id.name);
            TextView melicode = navigationView.getHeaderView(0).findViewById(R.id.melicode);
            if (sp.contains("name")) {
                name.setText(sp.getString("name", "name"));
            }
            // A missing pid, or one stored as the text "null", leaves the code field blank instead
            // of showing "+null".
            if (sp.contains("pid") && !sp.getString("pid", "null").equals("null") ) {
                melicode.setText("+" + sp.getString("pid", "pid"));
            }
            else {
                melicode.setText("");
            }
            melicode.setText("+"+AES.decrypt(Constants.AES_KEY, Constants.AES_IV, signedUser.MeliCode));
            profilePicture.setImageBitmap(Convert.byteToBitmap(signedUser.Image));
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Works only after the database constructor has found a signed-in user, since profilePicture
     * is assigned nowhere else.
     */
    public void setAvatar(Bitmap bitmap){
        profilePicture.setImageBitmap(bitmap);
    }

    /**
     * Every selection flips the drawer state first and then maps the item id to a target activity.
     * Returns true only when a different activity is started. Returns false for toasts, the
     * special request, unknown ids, or a target that matches the current activity.
     */
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        Class turnToClass = null;
        // The drawer sits on the right edge, so Gravity.RIGHT is used both for the check and for
        // the toggle.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
        switch (menuItem.getItemId()) {
            case R.id.home:
                turnToClass = MainActivity.class;
                break;
            case R.id.local_search:
                turnToClass = Activity_localSearch.class;
                break;
            case R.id.myMessages:
                turnToClass=Activity_notifications.class;
                break;
            case R.id.special:
                // The server decides whether this user may open the special page.
                if (signedUser != null)
                    new GetSpecialPermission.init(activity).execute(Constants.DYNAMIC_IP(activity) + Constants.SPECIAL,
                            signedUser.MeliCode, new MD5Hash().GET_PUBLIC_HASH(signedUser.MeliCode));
                // turnToClass stays null, so this method starts nothing itself and returns false.
                break;
            case R.id.about_us:
                turnToClass = AboutUsActivity.class;
                break;
            case R.id.help:
                turnToClass = Activity_help.class;
                break;
            case R.id.support:
                turnToClass = OnlineSupport.class;
                break;
            case R.id.myAccount:
                Toast.makeText(activity, activity.getString(R.string.comingSoon), Toast.LENGTH_SHORT).show();
                break;
            case R.id.request_list:
                turnToClass=friendshipRequests.class;
                break;
            case R.id.location_request:
                Toast.makeText(activity, activity.getString(R.string.comingSoon), Toast.LENGTH_SHORT).show();
                break;
            case R.id.friend_location:
                Toast.makeText(activity, activity.getString(R.string.comingSoon), Toast.LENGTH_SHORT).show();
                break;
            case R.id.emergency_help:
                turnToClass=Activity_sendSos.class;
                break;
            case R.id.journalist:
                Toast.makeText(activity, activity.getString(R.string.comingSoon), Toast.LENGTH_SHORT).show();
                break;
            case R.id.update:
                Toast.makeText(activity, activity.getString(R.string.comingSoon), Toast.LENGTH_SHORT).show();
                break;
        }
        if(turnToClass != null) {
            // Comparing class names keeps a second copy of the activity already on screen from
            // being started.
            if (!turnToClass.getName().equals(activity.getClass().getName())) {
                Intent intent = new Intent(activity, turnToClass);
                if (menuItem.getItemId() == R.id.myAccount) {
                    intent.putExtra("isMyDetails", true);
                    if (signedUser != null) {
                        intent.putExtra("id", signedUser.MeliCode);
                    }
                }
                activity.startActivity(intent);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Handles toolbar actions. Help opens the SOS screen unless it is already showing, back
     * finishes the host activity, and any other item toggles the drawer. Always returns false.
     */
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()){
            case R.id.help:
                if (!activity.getClass().getName().equals(Activity_sendSos.class.getName())) {
                Intent mainIntent = new Intent(activity,Activity_sendSos.class);
                activity.startActivity(mainIntent);}
                break;
            case R.id.back:
                activity.finish();
                break;
            default:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
        }
        return false;
    }

}
