/*
 * Lets the user send a medical or lost-person SOS that carries their current location. Each of the
 * two buttons stores its type in sosType and runs a fine-location permission check through
 * TedPermission. The shared permissionListener then checks that location is switched on and asks
 * SingleShotLocationProvider for one fix. requestForPosition posts the type and coordinates as
 * JSON to the SOS endpoint. When the device is offline or the post fails, askForHelpWithSms opens
 * the messaging app with a short coded text instead. sosType is the state that the click, the
 * listener and the JSON body share, so it has to be set before the permission check starts.
 */
package com.cymetra.haj.android.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.telrovio.library.samples.LOCATION;
import com.cymetra.haj.android.Constants;
import com.cymetra.haj.android.NavigationDrawer_bodyClickListener;
import com.cymetra.haj.android.NavigationDrawer_headerClickListener;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.dialog.Dialog_sync;
import com.telrovio.library.SingleShotLocationProvider;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.adapters.Adapter_selectContact;
import com.cymetra.haj.android.sampleClasses.AUTH;
import com.cymetra.haj.android.sampleClasses.FRIEND;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_sendSos extends AppCompatActivity  implements View.OnClickListener {
    Button vMedicalSOS;
    Button vLostSOS;



    /**
     * The two SOS kinds. In the SMS text, Lost is sent with the prefix h1 and Medical with h2.
     */
    private enum  HelpType{Medical,Lost};
    /**
     * Set in onClick just before the permission check. The permission listener passes it on to
     * requestForPosition, and the JSON body writes it as sos_type.
     */
    HelpType sosType;

    TextView pageTitle;
    ImageButton navigation;
    ImageButton back;
    ImageButton sync;
    Adapter_selectContact adapter;
    public List<FRIEND> friends = new ArrayList<>();
    public EditText number;

    double lat;
    double lon;
    FragmentManager manager;
    static final int PERMISSION_CALLBACK = 0;
    int permissionPhoneSms = 0;
    int permissionPhoneLocation = 0;
    EditText  phoneNumber;
    String finalNumber;
    String unhashed;
    String text;
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    Utils utils;

    String SENT = "SMS_SENT";
    String DELIVERED = "SMS_DELIVERED";
    LocationManager mLocationManager;
    PendingIntent sentPI, deliveredPI;
    SmsManager smsManager;




    boolean isTyping = false ;
    PermissionListener permissionListener;
    int permissionReadContacts = 0;


    /**
     * Reports whether location is switched on at all, and ignores which providers are on. Callers
     * get false both when location is off and when the setting can't be read.
     */
    public static boolean isLocationEnabled(Context context)
    {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                // If the device has no LOCATION_MODE entry, the exception below turns that into
                // false rather than a crash.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        }else{
            // Before KitKat there is no mode setting. Any non-empty list of allowed providers
            // counts as enabled, and a null or empty string counts as disabled.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }



    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "user" preferences hold the sosPhoneNumber and id values that askForHelpWithSms
        // reads later.
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        utils = new Utils(this);
        // Inflates the SOS layout inside a navigation drawer that opens from the right, as
        // Gravity.RIGHT sets. The body and header click listeners receive this activity.
        new com.telrovio.library.Utils(this).setContentViewWithNavigation(this,R.layout.activity_send_soos,new NavigationDrawer_bodyClickListener(this,this),new NavigationDrawer_headerClickListener(this),R.layout.navigation_header,Gravity.RIGHT,R.id.imagebutton_navigation,R.raw.navigation);

        vMedicalSOS = findViewById(R.id.button_medicalSOS);
        vMedicalSOS.setOnClickListener(this);
        vLostSOS = findViewById(R.id.button_lostSOS);
        vLostSOS.setOnClickListener(this);


        manager = getSupportFragmentManager();
        pageTitle = findViewById(R.id.textview_pageTitle);
        phoneNumber = findViewById(R.id.phone);
        // Below Android M these fields stay 0, which is the value of
        // PackageManager.PERMISSION_GRANTED, since permissions are granted at install there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionPhoneSms = checkSelfPermission(Manifest.permission.SEND_SMS);
            permissionPhoneLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        editor = sp.edit();

        back = findViewById(R.id.imageButton_back);
        back.setOnClickListener(this);
        sync = findViewById(R.id.imageButton_sync);
        sync.setOnClickListener(v -> new Dialog_sync(this).show());
        number = findViewById(R.id.edittext_number);
        // The adapter starts with the empty friends list, and the activity itself is handed to it.
        adapter = new Adapter_selectContact(this, friends, this);

        Toolbar mToolbar = findViewById(R.id.navigation_action);
        mToolbar.setTitle("");
        pageTitle.setText(getString(R.string.sos));
        setSupportActionBar(mToolbar);
        supportInvalidateOptionsMenu();

        // Both SOS buttons use this one listener. It can't take the SOS type as an argument, so it
        // reads the sosType field instead.
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // A granted permission is not enough: with location switched off, no fix would
                // arrive, so the user is sent to settings first.
                if (canGetLocation()) {

                    Toast.makeText(Activity_sendSos.this,"در حال دریافت موقعیت مکانی شما",Toast.LENGTH_SHORT).show();
                    requestForPosition(sosType);

                } else {
                    // The dialog can't be cancelled, and its only button opens the system location
                    // settings. The listener does not resend the SOS afterwards, so the user must
                    // tap the button again.
                    android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(Activity_sendSos.this);
                    android.app.AlertDialog alert = alertDialog.setTitle("").
                            setMessage("برای ارسال درخواست کمک ابتده باید gps خود را روشن کنید!").
                            setCancelable(false).
                            setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }).show();
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(Activity_sendSos.this,"بدون اعطای مجوز مکان امکان ارسال درخواست کمک اضطراری وجود ندارد" , Toast.LENGTH_SHORT).show();
            }

        };


    }


    @Override
    public void onClick(View v) {
        // Back closes the screen. The two SOS buttons differ only in the type they store before
        // the shared permission check.
        switch (v.getId()) {
            case R.id.imageButton_back:
                finish();
                break;
            case R.id.button_medicalSOS:
                sosType= HelpType.Medical;
                // check() returns at once, and the result arrives later through
                // permissionListener, which is why sosType has to be assigned on the line before.
                TedPermission.with(Activity_sendSos.this).setPermissionListener(permissionListener)
                        .setDeniedMessage(R.string.whyPermission)
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                        .check();
                break;
            case R.id.button_lostSOS:
                sosType= HelpType.Lost;
                TedPermission.with(Activity_sendSos.this).setPermissionListener(permissionListener)
                        .setDeniedMessage(R.string.whyPermission)
                        .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                        .check();
                break;
        }
    }





    private void requestForPosition(HelpType type) {

        // A single location update is requested. All the sending work happens inside the callback,
        // once a fix exists.
        SingleShotLocationProvider.requestSingleUpdate(Activity_sendSos.this,
                new SingleShotLocationProvider.LocationCallback() {

                    @Override
                    public void onNewLocationAvailable(LOCATION location) {
                        JSONObject params = new JSONObject();
                        // If a put throws, the error is only printed, and the request still goes
                        // out with whatever keys were added before the failure.
                        try {
                            params.put("gps_type" , location.getMode());
                            params.put("sos_type" , sosType);
                            params.put("x" , location.getLatitude());
                            params.put("y" , location.getLongitude());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // The toast depends on the type argument, while the JSON body reads the
                        // sosType field. Both come from the same button press.
                        if(type== HelpType.Medical){
                            Toast.makeText(Activity_sendSos.this,"در حال ارسال درخواست کمک پزشکی",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(Activity_sendSos.this,"در حال ارسال درخواست کمک لطفا در مکانی که هستید بمانید",Toast.LENGTH_SHORT).show();

                        }

                        // Without internet the request goes out as an SMS instead
                        if(utils.isOnline() == false){
                            askForHelpWithSms(type,location);
                        }else{
                            Log.e("ttt","params :"+params.toString());
                            AUTH auth = utils.getAuthParams();
                            // The auth id and hash travel as headers, not in the JSON body. The
                            // response is only logged; when the request fails, the SMS goes out
                            // as it does offline.
                            AndroidNetworking.post(Constants.getApiUrl(Activity_sendSos.this, Constants.APIS.SOS))
                                    .addHeaders("id",auth.id)
                                    .addHeaders("hash",auth.hash)

                                    .addJSONObjectBody(params)
                                    .build()
                                    .getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.e("ttt",response.toString());
                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            Log.e("ttt","moshkele conncection :" + anError.toString());
                                            askForHelpWithSms(type,location);
                                        }
                                    });
                        }

                    }
                });
    }




    /**
     * Does not send the SMS itself. It opens the device's messaging app with the recipient and
     * body filled in, and the user still has to press send. It is reached both when offline and
     * when the network post fails, so its toast appears in both cases.
     */
    public void askForHelpWithSms(HelpType type,LOCATION location){

                Toast.makeText(Activity_sendSos.this,"امکان دسترسی به اینترنت وجود ندارد درخواست شما از طریق پیامک ارسال میشود",Toast.LENGTH_SHORT).show();
                // The recipient comes from the sosPhoneNumber preference, with a built-in fallback
                // number when none is stored. These locals hide the number and text fields of the
                // activity.
                String number=sp.getString("sosPhoneNumber","+440000000000");
                String text = "";
                // The text is prefix:id:lat,lon. For a Lost request with stored id 42 at 21.42,
                // 39.82, it reads h1:42:21.42,39.82. A missing id leaves the middle part empty, as
                // in h2::21.42,39.82.
                if(type == HelpType.Lost){
                    text =  "h1:"+sp.getString("id","")+":" +location.getLatitude()+","+location.getLongitude();
                }else{
                    text =  "h2:"+sp.getString("id","")+":" +location.getLatitude()+","+location.getLongitude();
                }
                // ACTION_SENDTO with an smsto: URI limits the choice to messaging apps, and the
                // sms_body extra pre-fills the message text.
                Uri uri = Uri.parse("smsto:"+number);
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                smsIntent.putExtra("sms_body", text);
                startActivity(smsIntent);

    }



    /**
     * Uses the application context, so the check works the same no matter which activity is
     * current.
     */
    public boolean canGetLocation() {
        return isLocationEnabled(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so that the Calligraphy library
        // can apply its font settings to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
