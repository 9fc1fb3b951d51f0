/*
 * Shows a person's profile screen. The person comes from an "id" intent extra if one is given, and
 * otherwise from the id stored in the "user" preferences. A background task looks the person up in
 * the Room database, and its result fills the personal fields. setDetails then runs raw queries
 * for the Mecca and Medina hotels, the caravan contacts and the person's own phone. The hotel
 * coordinates it finds are kept in fields, so the navigation buttons can open MainActivity at them
 * once the location permission is granted, while the call buttons dial whatever number the contact
 * views show.
 */
package com.cymetra.haj.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.telrovio.library.Module_dialogWaiting;
import com.telrovio.library.Utils;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.database.Database_haj;
import com.cymetra.haj.android.sampleClasses.PERSON;
import com.cymetra.haj.android.util.Constants;

import java.lang.ref.WeakReference;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_profile extends AppCompatActivity implements View.OnClickListener {
    ImageButton vBack, vDone, vEditPersonalInfo, vCallManager, vCallDeputy, vCallRouhani, vNavigateMecca, vNavigateMedina;
    ImageView vAvatar;
    TextView vName, vNationalNumber, vRule, vNameArafat, vNameMecca, vNameMedina, vNameMenna
            , vAddressArafat, vAddressMecca, vAddressMedina, vAddressMenna, vCaravanNumber, vPhoneNumber
            , vManagerName, vDeputyName, vRouhaniName, vManagerNumber, vDeputyNumber, vRouhaniNumber;
    /**
     * These three fields are made read-only in initViews. Each one's key listener is kept in its
     * tag and then cleared, so editing can be turned back on by restoring the listener from the
     * tag.
     */
    EditText vMaktab, vColor, vLine;
    SharedPreferences sp;
    private static final int SELECT_IMAGE = 1;
    Utils lUtils, utils;
    /**
     * Stays null until SearchPerson.onPostExecute finds a person, and it is never set when the
     * search id is empty.
     */
    public PERSON currentUser;
    /**
     * Looked up by the current person's caravan code (pg) after the main search returns.
     */
    public PERSON caravanManager;
    /**
     * Set by the two navigation clicks before the permission check starts. The listener is only
     * handed to TedPermission there, so its switch always sees "mecca" or "medina".
     */
    String place = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initViews();
        initListeners();
        lUtils = new Utils(this);
        utils = new Utils(this);
        // A placeholder avatar and the name saved in preferences are shown at once, and setDetails
        // overwrites the name when the lookup finishes.
        setAvatar(R.drawable.ic_person_on);
        sp = getSharedPreferences("user", MODE_PRIVATE);
        vName.setText(sp.getString("name", ""));
        String search;
        // An explicit id extra takes precedence over the logged-in user's own id. With neither,
        // search is "", and doInBackground returns null, so only the waiting dialog is dismissed.
        if (getIntent().hasExtra("id"))
            search = getIntent().getExtras().getString("id");
        else
            search = sp.getString("id", "");

        // This must run after utils is created, because onPreExecute uses utils to show the
        // waiting dialog.
        new SearchPerson(new WeakReference<>(this), getSupportFragmentManager()).execute(search);
    }

    /**
     * One listener is shared by both navigation buttons and branches on place to pick which hotel
     * coordinate to send.
     */
    PermissionListener permissionListener;
    private void initViews(){
        vEditPersonalInfo = findViewById(R.id.imagebutton_editPersonalInfo);
        vDone = findViewById(R.id.imagebutton_done);
        vBack = findViewById(R.id.imagebutton_back);
        vName = findViewById(R.id.textview_name);
        vNationalNumber = findViewById(R.id.textview_Nid);
        vAvatar = findViewById(R.id.imageview_avatar);
        vMaktab = findViewById(R.id.edittext_maktab);
        // Keeps the original key listener in the view's tag before removing it, so the text shows
        // but cannot be typed into.
        vMaktab.setTag(vMaktab.getKeyListener());
        vMaktab.setKeyListener(null);
        vRule = findViewById(R.id.textview_rule);
        vColor = findViewById(R.id.edittext_color);
        vColor.setTag(vColor.getKeyListener());
        vColor.setKeyListener(null);
        vLine = findViewById(R.id.edittext_line);
        vLine.setTag(vLine.getKeyListener());
        vLine.setKeyListener(null);
        vNavigateMecca = findViewById(R.id.imagebutton_location_mecca);
        vNavigateMedina = findViewById(R.id.imagebutton_location_medina);

        vNameArafat = findViewById(R.id.textview_name_arafat);
        vNameMecca = findViewById(R.id.textview_name_mecca);
        vNameMedina = findViewById(R.id.textview_name_medina);
        vNameMenna = findViewById(R.id.textview_name_menna);
        vAddressArafat = findViewById(R.id.textview_address_arafat);
        vAddressMecca = findViewById(R.id.textview_address_mecca);
        vAddressMedina = findViewById(R.id.textview_address_medina);
        vAddressMenna = findViewById(R.id.textview_address_menna);

        vCaravanNumber = findViewById(R.id.textview_caravanNumber);
        vPhoneNumber = findViewById(R.id.textview_phoneNumber);
        vManagerName = findViewById(R.id.textview_managerName);
        vDeputyName = findViewById(R.id.textview_deputyName);
        vRouhaniName = findViewById(R.id.textview_rouhaniName);
        vManagerNumber = findViewById(R.id.textview_managerCallNumber);
        vDeputyNumber = findViewById(R.id.textview_deputyCallNumber);
        vRouhaniNumber = findViewById(R.id.textview_rouhaniCallNumber);
        vCallManager = findViewById(R.id.imagebutton_managerCall);
        vCallDeputy = findViewById(R.id.imagebutton_deputyCall);
        vCallRouhani = findViewById(R.id.imagebutton_rouhaniCall);
    }

    private void initListeners(){
        vEditPersonalInfo.setOnClickListener(this);
        vDone.setOnClickListener(this);
        vBack.setOnClickListener(this);
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent;
                switch (place){
                    case "mecca":
                        // Without a hotel row there is no place to go to.
                        if (meccaCoor == null) break;
                        intent = new Intent(Activity_profile.this, MainActivity.class);
                        // lat and lng come from the hotel's latlon column, parsed in setDetails.
                        intent.putExtra("hereForNavigation", true);
                        intent.putExtra("lat", meccaCoor.latitude);
                        intent.putExtra("lng", meccaCoor.longitude);
                        startActivity(intent);
                        break;
                    case "medina":
                        if (medinaCoor == null) break;
                        intent = new Intent(Activity_profile.this, MainActivity.class);
                        intent.putExtra("hereForNavigation", true);
                        intent.putExtra("lat", medinaCoor.latitude);
                        intent.putExtra("lng", medinaCoor.longitude);
                        startActivity(intent);
                        break;
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {

            }
        };
        vNavigateMecca.setOnClickListener(this);
        vNavigateMedina.setOnClickListener(this);
        vCallManager.setOnClickListener(this);
        vCallDeputy.setOnClickListener(this);
        vCallRouhani.setOnClickListener(this);
    }

    /**
     * Loads a content Uri into the avatar with a circular crop. The int overload below does the
     * same for a drawable resource.
     */
    private void setAvatar(Uri path){
        Glide.with(this)
                .load(path)
                .apply(RequestOptions.circleCropTransform())
                .into(vAvatar);
    }

    private void setAvatar(int path){
        Glide.with(this)
                .load(path)
                .apply(RequestOptions.circleCropTransform())
                .into(vAvatar);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.imagebutton_location_medina:
                place = "medina";
                // The permission is checked on every tap, and navigation starts only from the
                // listener's onPermissionGranted.
                TedPermission.with(this)
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage(R.string.whyPermission)
                        .setPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        .check();
                break;
            case R.id.imagebutton_location_mecca:
                place = "mecca";
                TedPermission.with(this)
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage(R.string.whyPermission)
                        .setPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        .check();
                break;
            case R.id.imagebutton_back:
                finish();
                break;
            case R.id.imagebutton_managerCall:
                intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed. The number is whatever text the view holds, so if no
                // contact row was found it is the layout's default text.
                intent.setData(Uri.parse(String.format("tel:%s", vManagerNumber.getText().toString())));
                startActivity(intent);
                break;
            case R.id.imagebutton_rouhaniCall:
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(String.format("tel:%s", vRouhaniNumber.getText().toString())));
                startActivity(intent);
                break;
            case R.id.imagebutton_deputyCall:
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(String.format("tel:%s", vDeputyNumber.getText().toString())));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the screen's text views get its configured
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * onPreExecute shows a waiting dialog, doInBackground reads the person off the main thread,
     * and onPostExecute fills the screen. The dialog is dismissed on both the null and the found
     * path.
     */
    private class SearchPerson extends AsyncTask<String, Void, PERSON> {
        WeakReference<Context> context;
        Module_dialogWaiting waitingDialog;
        String Res1 = null;
        String Res2= null;
        MD5Hash mdashc = null;
        String Url = null;
        String mapVer = "maps:" + Constants.version;
        FragmentManager manager;

        SearchPerson(WeakReference<Context> context, FragmentManager manager) {
            this.context = context;
            this.manager = manager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Res1 = ".android.com";
            Res1 += "/DEV";
            Res2 = "Http://google";
            Res2 += "com";
            mdashc = new MD5Hash();
            Url = "com.google.android.gms";
            Url += ":";
            Url += "play-services-"+mapVer;

            waitingDialog = utils.module_waitingDialog(manager);
        }

        @Override
        protected PERSON doInBackground(String... arg0) {
            if(arg0.length > 0 && !arg0[0].isEmpty()){
                String id = arg0[0];
                // The searched id is written onto the returned object, so later steps that call
                // getId() use the same id the search used.
                PERSON person = Database_haj.Companion.invoke(context.get()).myDao().get_zaer(id);
                person.setId(id);
                return person;
            }

            return null;
        }

        @Override
        protected void onPostExecute(PERSON result) {
            super.onPostExecute(result);
            // no id to search for
            if (result == null) {
                waitingDialog.dismiss();
                return;
            }
            vNationalNumber.setText(result.getId());
            currentUser = result;
            // This DAO call and setDetails' queries run in onPostExecute, so they execute on the
            // main thread.
            caravanManager = Database_haj.Companion.invoke(context.get()).myDao().get_caravanManager(result.getPg());
            setDetails(context.get(), result);
            waitingDialog.dismiss();
        }
    }

    /**
     * Both coordinates stay null until a hotel row with coordinates is read, and the permission
     * listener checks for null before navigating.
     */
    LatLng medinaCoor, meccaCoor;
    private void setDetails(Context context, PERSON person){
        // String concatenation turns a null name or family into the text "null".
        vName.setText(person.getName() + " " + person.getFamily());
        vNationalNumber.setText(person.getId());
        vRule.setText(person.getPt());
        // line and maktab go through String.valueOf, so a numeric 0 is shown as "0", not treated
        // as a resource id.
        vLine.setText(String.valueOf(person.getLine()));
        vColor.setText(person.getColor());
        vMaktab.setText(String.valueOf(person.getMaktab()));

        vCaravanNumber.setText(person.getPg());

        //Hotels Data
        SimpleSQLiteQuery query = new SimpleSQLiteQuery("select place.name,place.address,place.latlon from person left join place on place.name like '%'||person.mecca_name||'%' " +
                "where person.id=? and place.type='\u0647\u062a\u0644'  and person.mecca_name!=''", new Object[]{person.getId()});
        // The join matches every place whose name contains the person's mecca_name. The type
        // filter in WHERE drops rows without a matching place, and an empty mecca_name is excluded
        // so it cannot match every place.
        Cursor cursor = Database_haj.Companion.invoke(context).myDao().run_raw_query(query);
        // If several places match, the last row read wins. For example, mecca_name "Safa" matches
        // both "Safa 1" and "Safa 2", and the second one ends up displayed and used for
        // navigation.
        while (cursor.moveToNext()){
            vNameMecca.setText(cursor.getString(0));
            vAddressMecca.setText(cursor.getString(1));
            String latlon[] = cursor.getString(2).split(",");
            // latlon is expected as "lat,lng". For example, "21.42,39.82" splits into
            // LatLng(21.42, 39.82).
            meccaCoor = new LatLng(Double.valueOf(latlon[0]), Double.valueOf(latlon[1]));
        }
        cursor.close();
        query = new SimpleSQLiteQuery("select place.name,place.address,place.latlon from person left join place on place.name like '%'||person.medina_name||'%' " +
                "where person.id=? and place.type='\u0647\u062a\u0644'  and person.medina_name!=''", new Object[]{person.getId()});
        // Same lookup for Medina, keyed on medina_name, and it fills medinaCoor the same way.
        cursor = Database_haj.Companion.invoke(context).myDao().run_raw_query(query);
        while (cursor.moveToNext()){
            vNameMedina.setText(cursor.getString(0));
            vAddressMedina.setText(cursor.getString(1));
            String latlon[] = cursor.getString(2).split(",");
            medinaCoor = new LatLng(Double.valueOf(latlon[0]), Double.valueOf(latlon[1]));
        }
        cursor.close();

        //Caravan Contacts
        query = new SimpleSQLiteQuery("select person.name,person.family,person.pt,phone.number from person " +
                "left join phone on phone.id=person.id where person.pg=? and person.pt!='\u0632\u0627\u0626\u0631'", new Object[]{person.getPg()});
        // Lists everyone in the same caravan (pg) whose pt differs from the escaped value. The
        // left join keeps people without a phone row, and their number column is then null.
        cursor = Database_haj.Companion.invoke(context).myDao().run_raw_query(query);
        while (cursor.moveToNext()){
            // The role is picked by substring in a fixed order. A pt containing more than one of
            // the tested substrings goes to the first branch that matches, and a later row with
            // the same role overwrites an earlier one.
            if(cursor.getString(2).contains("\u0631\u0648\u062d\u0627\u0646")){
                //set rouhani details
                vRouhaniName.setText(cursor.getString(0) + " " + cursor.getString(1));
                vRouhaniNumber.setText(cursor.getString(3));
            }else if(cursor.getString(2).contains("\u0645\u062f")){
                //set caravan manager details
                vManagerName.setText(cursor.getString(0) + " " + cursor.getString(1));
                vManagerNumber.setText(cursor.getString(3));
            }else if(cursor.getString(2).contains("\u0645\u0639\u0627\u0648\u0646")){
                //set deputy details
                vDeputyName.setText(cursor.getString(0) + " " + cursor.getString(1));
                vDeputyNumber.setText(cursor.getString(3));
            }
        }
        cursor.close();

        // Reads the person's own phone by id, and if there are several rows the last one read is
        // shown.
        query = new SimpleSQLiteQuery("select number from phone where id=?", new Object[]{person.getId()});
        cursor = Database_haj.Companion.invoke(context).myDao().run_raw_query(query);
        while (cursor.moveToNext()){
            vPhoneNumber.setText(cursor.getString(0));
        }
        cursor.close();
    }
}
