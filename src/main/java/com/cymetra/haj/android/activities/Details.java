/*
 * Shows the stored details of one person, found in the local database by the id passed in the
 * launching intent, and wires up the screen's actions. onCreate sets up the toolbar and navigation
 * drawer, which forward menu events to MenuHelper, and then starts SearchAndFillData off the main
 * thread. Its onPostExecute calls fillData, which fills the views, attaches the dial, map, request
 * and logout handlers and starts the image and extra-data downloads; showAnimate then reveals the
 * panels. A map tap stores target and targetLocation in fields and calls getLocationAndOpenMap,
 * which waits for one GPS fix or a timeout. checkLocationStatus then reads those fields with
 * currentLocation and either asks the server for the mena point or opens MainActivity for
 * navigation.
 */
package com.cymetra.haj.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.cymetra.haj.android.GetExtraData;
import com.cymetra.haj.android.GetLocation;
import com.cymetra.haj.android.GetPersonImage;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.UploadStatus;
import com.cymetra.haj.android.crypto.AES;
import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.database.PersonDetails;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.SignedUser;
import com.cymetra.haj.android.friendRequest.FriendRequest;
import com.cymetra.haj.android.friendRequest.PostRequest;
import com.cymetra.haj.android.util.ActionHelper;
import com.cymetra.haj.android.util.ConnectionChecker;
import com.cymetra.haj.android.util.Constants;
import com.cymetra.haj.android.util.Convert;
import com.cymetra.haj.android.util.MapHelper;
import com.cymetra.haj.android.util.MenuHelper;
import com.cymetra.haj.android.util.PermissionHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the drawer's item listener so navigation clicks arrive here and are passed straight
 * to menuHelper.
 */
public class Details extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle actionBarDrawerToggle;
    Context context;
    Activity activity;
    MenuHelper menuHelper;
    /**
     * Read from the "isMyDetails" extra, which is false when absent; when true, showAnimate hides
     * the follow-request row and reveals the ln7 panel.
     */
    boolean isMyDetails;
    /**
     * Id from the "id" extra. It is used for the database lookup, for the mena server request and
     * its hash, and as the "pid" extra for MainActivity; when null, SearchAndFillData yields no
     * data and the activity finishes.
     */
    String personId = null;
    int[] actionButtons = null;
    LocationManager locationManager;
    /**
     * Replaced by a new listener on every getLocationAndOpenMap call that reaches the location
     * request.
     */
    LocationListener locationListenerGPS;
    /**
     * Reset to null before each fix request and set only by the listener, so checkLocationStatus
     * reads null as no fix yet, including after the 20 second timeout.
     */
    LatLng currentLocation = null;
    /**
     * Set by the mecca, medina and arafat taps only when the person has that coordinate; a mena
     * tap leaves it unchanged.
     */
    LatLng targetLocation = null;
    /**
     * Reused for two requests in fillData: first the photo endpoint, then the extra-data endpoint,
     * which is the value it keeps afterwards.
     */
    String URL = null;
    /**
     * Which place was tapped last; checkLocationStatus uses it to choose between the server lookup
     * for mena and direct navigation for the others.
     */
    MapHelper.target target = null;
    /**
     * Shared with PostRequest so the request button can tell whether a request is in flight or has
     * already succeeded.
     */
    UploadStatus uploadStatus = new UploadStatus();

    /**
     * The map flow resumes only for request code 0, and the loop returns on the first entry that
     * is not granted. Any denial therefore ends silently, with no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                for (int grantResult = 0; grantResult < grantResults.length; grantResult++) {
                    if (grantResults[grantResult] != PackageManager.PERMISSION_GRANTED)
                        return;
                }
                getLocationAndOpenMap();
                return;
            }
        }
    }

    /**
     * Returns whatever menuHelper reports, which tells the framework whether the drawer item was
     * consumed.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return menuHelper.onNavigationItemSelected(item);
    }

    /**
     * Toolbar items, including the drawer toggle's home button, are handled by the same helper.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuHelper.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true is what makes the inflated menu appear in the toolbar.
        getMenuInflater().inflate(R.menu.navigation_action, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // context and activity both point to this instance; they are kept as fields so anonymous
        // listeners, the AsyncTask and the helpers can reach it.
        context = this;
        activity=this;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        /**
         * menu / header
         */
        Toolbar toolbar = findViewById(R.id.navigation_action);
        toolbar.setTitle(R.string.details);
        setSupportActionBar(toolbar);
        navigationView = findViewById(R.id.main_navigation);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawerlayout);
        // The toggle ties the drawer to the toolbar. Registering it as a drawer listener keeps its
        // icon animated, and syncState sets the icon to match the drawer's current open state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // getSupportActionBar is non-null here because setSupportActionBar was called just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        menuHelper = new MenuHelper(this);
        /**
         * end menu
         */
        try {
            // Loading starts only when extras exist. Without extras nothing is queried, and the
            // screen stays with its layout defaults and no spinner.
            if (getIntent() != null) {
                if (getIntent().getExtras() != null) {
                    isMyDetails = getIntent().getExtras().getBoolean("isMyDetails");
                    personId = getIntent().getExtras().getString("id");
                    // The spinner is shown before the task starts so it covers the database read.
                    // It is hidden again in fillData and showAnimate.
                    ActionHelper.showLoading(activity, R.id.loading, null);
                    new SearchAndFillData().execute();
                }
            }
        } catch (Exception e) {
            // Any exception while reading the extras or starting the task closes the screen rather
            // than leaving it half set up.
            e.printStackTrace();
            this.finish();
        }
    }

    /**
     * Runs right after fillData. It hides the spinner and slides up ln1; for the user's own
     * details it also hides the request row and slides up ln7 with the same Animation instance.
     * INVISIBLE keeps the row's space in the layout, unlike GONE.
     */
    private void showAnimate() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pull_up_fade);
        ActionHelper.hideLoading(activity, R.id.loading,null);
        LinearLayout linl1 = this.findViewById(R.id.ln1);
        LinearLayout linl7 = this.findViewById(R.id.ln7);
        linl1.setVisibility(View.VISIBLE);
        linl1.startAnimation(animation);
        if (isMyDetails) {
            LinearLayout request = this.findViewById(R.id.request);
            request.setVisibility(View.INVISIBLE);
            linl7.setVisibility(View.VISIBLE);
            linl7.startAnimation(animation);
        }
    }

    /**
     * Runs on the main thread from onPostExecute. signedUser is read once here and captured by the
     * request listener and the photo request below.
     */
    private void fillData(final PersonDetails data) {
        final SignedUser signedUser = new SchemaHelper(this).getCurrentUser();
        LinearLayout request = findViewById(R.id.request);
        // A tap can end in three ways. While a request is in flight it only shows a toast. After
        // an earlier request completed with no error it shows a different toast. Otherwise, when
        // nothing has been sent yet or the last attempt ended in error, it posts a new request.
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This toast appears on every tap, before the state check, so a blocked tap shows
                // two toasts.
                Toast.makeText(getApplicationContext(), "در حال ارسال درخواست ...", Toast.LENGTH_LONG).show();
                UploadStatus status = uploadStatus;
                if (status.uploading) {
                    Toast.makeText(getApplicationContext(), "در حال ارسال درخواست", Toast.LENGTH_LONG).show();
                } else {
                    if (status.complete && status.error == UploadStatus.uploadError.no) {
                        Toast.makeText(getApplicationContext(), "درخواست قبلا با موفقیت ارسال شده است", Toast.LENGTH_LONG).show();
                    } else {
                        ActionHelper.showLoading(activity, R.id.loading, actionButtons);
                        // Parameters go to PostRequest by position: url, the sender's code, the
                        // public MD5 hash of the sender's code, the recipient's code, the literal
                        // "tracking" and the follow type.
                        String url = Constants.DYNAMIC_IP(activity) + Constants.REQUEST;
                        String fromMeliCode = signedUser.MeliCode;
                        String hash = new MD5Hash().GET_PUBLIC_HASH(signedUser.MeliCode);
                        String toMeliCode = data.MeliCode;
                        // The type is sent as the enum's ordinal, so reordering FriendRequest.type
                        // would change the number the server receives.
                        int type = FriendRequest.type.follow.ordinal();
                        // Set before execute so that a second tap during the request falls into
                        // the in-flight branch.
                        uploadStatus.uploading = true;
                        new PostRequest.init(activity, actionButtons, uploadStatus).execute(new String[]{
                                url,
                                fromMeliCode,
                                hash,
                                toMeliCode,
                                "tracking",
                                Integer.toString(type)
                        });
                    }
                }
            }
        });

        TextView name = findViewById(R.id.name);
        name.setText(data.Name);
        try {
            TextView group = findViewById(R.id.group_id);
            // GroupId is an int, so it is turned into text before display.
            group.setText(Integer.toString(data.GroupId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The maktab name and colour are filled only when a name exists; otherwise both views keep
        // their layout text.
        if (data.MaktabName != null && !data.MaktabName.isEmpty()) {
            TextView maktabName = findViewById(R.id.maktab_id);
            maktabName.setText(data.MaktabName);
            TextView maktabColor = findViewById(R.id.maktab_color);
            try {
                // Codes "1" to "8" map to fixed labels, and any other code leaves the label
                // unchanged. A null Color makes the String switch throw, which the catch below
                // absorbs.
                switch (data.Color) {
                    case "1":
                        maktabColor.setText("سفید");
                        break;
                    case "2":
                        maktabColor.setText("قرمز");
                        break;
                    case "3":
                        maktabColor.setText("آبی");
                        break;
                    case "4":
                        maktabColor.setText("اصغر");
                        break;
                    case "5":
                        maktabColor.setText("بنفش");
                        break;
                    case "6":
                        maktabColor.setText("قهوه ای");
                        break;
                    case "7":
                        maktabColor.setText("صورتی");
                        break;
                    case "8":
                        maktabColor.setText("سرمه ای");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TextView melicode = findViewById(R.id.melicode);
        // MeliCode is held encrypted and is decrypted with the app's AES key and IV only for
        // display. The requests below send and hash the stored encrypted form.
        melicode.setText(AES.decrypt(Constants.AES_KEY, Constants.AES_IV, data.MeliCode));
        TextView line = findViewById(R.id.line);
        TextView lineColor = findViewById(R.id.color);
        line.setText(data.Line);
        // Line numbers map to colour labels in bands: 1; 2 to 5; 6 to 9; 10 to 17; 18 and 19; 20
        // and 21. For example "7" gets the same label as "6", and any value outside 1 to 21 leaves
        // the label unchanged.
        switch (data.Line) {
            case "1":
                lineColor.setText("قرمز");
                break;
            case "2":
                lineColor.setText("زرد");
                break;
            case "3":
                lineColor.setText("زرد");
                break;
            case "4":
                lineColor.setText("زرد");
                break;
            case "5":
                lineColor.setText("زرد");
                break;
            case "6":
                lineColor.setText("آبی");
                break;
            case "7":
                lineColor.setText("آبی");
                break;
            case "8":
                lineColor.setText("آبی");
                break;
            case "9":
                lineColor.setText("آبی");
                break;
            case "10":
                lineColor.setText("قهوه ای");
                break;
            case "11":
                lineColor.setText("قهوه ای");
                break;
            case "12":
                lineColor.setText("قهوه ای");
                break;
            case "13":
                lineColor.setText("قهوه ای");
                break;
            case "14":
                lineColor.setText("قهوه ای");
                break;
            case "15":
                lineColor.setText("قهوه ای");
                break;
            case "16":
                lineColor.setText("قهوه ای");
                break;
            case "17":
                lineColor.setText("قهوه ای");
                break;
            case "18":
                lineColor.setText("بنفش");
                break;
            case "19":
                lineColor.setText("بنفش");
                break;
            case "20":
                lineColor.setText("سبز");
                break;
            case "21":
                lineColor.setText("سبز");
                break;
            default:
                break;
        }
        // The convoy manager section is filled only when the shown person is not a manager;
        // otherwise its views keep their layout text.
        if (!data.IsManager) {
            TextView managerName = findViewById(R.id.managerName);
            if (data.convoyManagerName != null) {
                managerName.setText(data.convoyManagerName);
            } else {
                managerName.setText(" ..... ");
            }

            TextView ConvoyManagerPhone = findViewById(R.id.ConvoyManagerPhone);
            if (data.SaudiArabiaPhoneNumber != null && !data.SaudiArabiaPhoneNumber.isEmpty()) {
                ConvoyManagerPhone.setText(data.SaudiArabiaPhoneNumber);
                ConvoyManagerPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent dial = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed. The "+" prefix treats the stored digits as an
                        // international number.
                        dial.setData(Uri.parse("tel:+" + data.SaudiArabiaPhoneNumber));
                        startActivity(dial);
                    }
                });
            } else {
                ConvoyManagerPhone.setText("--");
            }
        }
        TextView deputyName = findViewById(R.id.DeputyName);
        TextView deputyPhone = findViewById(R.id.DeputyPhone);
        // A name with a phone gives a tappable number, and a name with no phone shows "--". With
        // no name, the text is set and then the whole deputy row is removed from its parent, so
        // nothing of it shows.
        if (data.DeputyName != null && !data.DeputyName.isEmpty()) {
            deputyName.setText(data.DeputyName);
            if (data.DeputyPhone != null && !data.DeputyPhone.isEmpty()) {
                deputyPhone.setText(data.DeputyPhone);
                deputyPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent dial = new Intent(Intent.ACTION_DIAL);
                        dial.setData(Uri.parse("tel:+" + data.DeputyPhone));
                        startActivity(dial);
                    }
                });
            } else {
                deputyPhone.setText("--");
            }
        } else {
            deputyName.setText("--");
            LinearLayout ln = findViewById(R.id.deputyLn);
            ((ViewManager) ln.getParent()).removeView(ln);
        }

        TextView CollectionAssistantName = findViewById(R.id.CollectionAssistantName);
        TextView CollectionAssistantPhone = findViewById(R.id.CollectionAssistantPhone);
        // Follows the same show, dash or remove pattern as the deputy row, applied to the
        // collection assistant.
        if (data.CollectionAssistantName != null && !data.CollectionAssistantName.isEmpty()) {
            CollectionAssistantName.setText(data.CollectionAssistantName);
            if (data.CollectionAssistantPhone != null && !data.CollectionAssistantPhone.isEmpty()) {
                CollectionAssistantPhone.setText(data.CollectionAssistantPhone);
                CollectionAssistantPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent dial = new Intent(Intent.ACTION_DIAL);
                        dial.setData(Uri.parse("tel:+" + data.CollectionAssistantPhone));
                        startActivity(dial);
                    }
                });
            } else {
                CollectionAssistantPhone.setText("--");
            }
        } else {
            CollectionAssistantName.setText("--");
            LinearLayout ln = findViewById(R.id.CollectionAssistantLn);
            ((ViewManager) ln.getParent()).removeView(ln);
        }
        TextView DeputyCollectionName = findViewById(R.id.DeputyCollectionName);
        TextView DeputyCollectionPhone = findViewById(R.id.DeputyCollectionPhone);
        // Same pattern again, for the deputy collection contact.
        if (data.DeputyCollectionName != null && !data.DeputyCollectionName.isEmpty()) {
            DeputyCollectionName.setText(data.DeputyCollectionName);
            if (data.DeputyCollectionPhone != null && !data.DeputyCollectionPhone.isEmpty()) {
                DeputyCollectionPhone.setText(data.DeputyCollectionPhone);
                DeputyCollectionPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent dial = new Intent(Intent.ACTION_DIAL);
                        dial.setData(Uri.parse("tel:+" + data.DeputyCollectionPhone));
                        startActivity(dial);
                    }
                });
            } else {
                DeputyCollectionPhone.setText("--");
            }
        } else {
            DeputyCollectionName.setText("--");
            LinearLayout ln = findViewById(R.id.DeputyCollectionLn);
            ((ViewManager) ln.getParent()).removeView(ln);
        }


        // Each Mecca field shows a fixed label prefix and falls back to "--" when empty; only a
        // present phone number becomes tappable.
        TextView mecca_name = findViewById(R.id.mecca_name);
        if (data.MeccaName != null && !data.MeccaName.isEmpty()) {
            mecca_name.setText("نام: " + data.MeccaName);
        } else {
            mecca_name.setText("نام: --");
        }
        TextView mecca_address = findViewById(R.id.mecca_address);
        if (data.MeccaAddress != null && !data.MeccaAddress.isEmpty()) {
            mecca_address.setText("آدرس: " + data.MeccaAddress);
        } else {
            mecca_address.setText("آدرس: --");
        }
        TextView mecca_phone = findViewById(R.id.mecca_phone);
        if (data.MeccaPhone != null && !data.MeccaPhone.isEmpty()) {
            mecca_phone.setText("شماره تلفن: " + data.MeccaPhone);
            mecca_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:+" + data.MeccaPhone));
                    startActivity(intent);
                }
            });
        } else {
            mecca_phone.setText("شماره تلفن: --");
        }
        LinearLayout mecca_map = findViewById(R.id.mecca_map);
        mecca_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // target is set before the coordinate check, so it changes even when the toast
                // path is taken.
                target = MapHelper.target.mecca;
                // Without a Mecca coordinate no location is requested, and targetLocation keeps
                // whatever an earlier tap stored.
                if (data.MeccaLatlng != null) {
                    targetLocation = data.MeccaLatlng;
                    getLocationAndOpenMap();
                } else {
                    Toast.makeText(getBaseContext(), "در حال حاضر مکان مورد نظر مشخص نیست!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Medina is filled with the same label, fallback and dial rules as Mecca.
        TextView medina_name = findViewById(R.id.medina_name);
        if (data.MedinaName != null && !data.MedinaName.isEmpty()) {
            medina_name.setText("نام: " + data.MedinaName);
        } else {
            medina_name.setText("نام: --");
        }
        TextView medina_address = findViewById(R.id.medina_address);
        if (data.MedinaAddress != null && !data.MedinaAddress.isEmpty()) {
            medina_address.setText("آدرس: " + data.MedinaAddress);
        } else {
            medina_address.setText("آدرس: --");
        }
        TextView medina_phone = findViewById(R.id.medina_phone);
        if (data.MedinaPhone != null && !data.MedinaPhone.isEmpty()) {
            medina_phone.setText("تلفن: " + data.MedinaPhone);
            medina_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:+" + data.MedinaPhone));
                    startActivity(intent);
                }
            });
        } else {
            medina_phone.setText("تلفن: --");
        }
        LinearLayout medina_map = findViewById(R.id.medina_map);
        medina_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with Mecca, target changes first and navigation starts only when the person
                // has a Medina coordinate.
                target = MapHelper.target.medina;

                if (data.MedinaLatlng != null) {
                    targetLocation = data.MedinaLatlng;
                    getLocationAndOpenMap();
                } else {
                    Toast.makeText(getBaseContext(), "در حال حاضر مکان مورد نظر مشخص نیست!", Toast.LENGTH_LONG).show();
                }
            }
        });


        TextView mena_name = findViewById(R.id.mena_name);
        if (data.MenaName != null && !data.MenaName.isEmpty()) {
            mena_name.setText("نام: " + data.MenaName);
        } else {
            mena_name.setText("نام: --");
        }
        LinearLayout mena_map = findViewById(R.id.mena_map);
        // Unlike the other places, a mena tap needs no stored coordinate; checkLocationStatus gets
        // the mena point from the server after the fix.
        mena_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                target = MapHelper.target.mena;
                getLocationAndOpenMap();
            }
        });


        TextView arafat_name = findViewById(R.id.arafat_name);
        if (data.ArafatName != null && !data.ArafatName.isEmpty()) {
            arafat_name.setText("نام: " + data.ArafatName);
        } else {
            arafat_name.setText("نام: --");
        }
        LinearLayout arafat_map = findViewById(R.id.arafat_map);
        // Arafat has a name and a map row only, with the same coordinate check as Mecca and
        // Medina.
        arafat_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                target = MapHelper.target.arafat;
                if (data.ArafatLatlng != null) {
                    targetLocation = data.ArafatLatlng;
                    getLocationAndOpenMap();
                } else {
                    Toast.makeText(getBaseContext(), "در حال حاضر مکان مورد نظر مشخص نیست!", Toast.LENGTH_LONG).show();
                }
            }
        });

        Button logout = findViewById(R.id.logout);
        // Asks for confirmation first. On yes, PermissionHelper.logOut decides the outcome: true
        // returns to MainActivity, false does nothing, and an exception shows an error toast.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("با خروج از زائریار تمامی اطلاعات مربوط به شما از جمله پیام ها و درخواست ها از بین خواهد رفت. آیا میخواهید از زائر یار خارج شوید؟");
                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            if (PermissionHelper.logOut(context)) {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                // CLEAR_TOP removes the activities above an existing MainActivity
                                // instance; finish then closes this screen as well.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                Toast.makeText(getBaseContext(), "با موفقیت خارج شدید", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getBaseContext(), "خطایی رخ داد", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling just dismisses the dialog; no logout state is touched.
                        dialogInterface.cancel();
                    }
                });
                builder.create().show();
            }
        });


        /**
         * get user image
         */
        try {
            // The photo is requested only with a network connection. Its parameters are url, the
            // viewer's code, the hash of the viewer's code and the shown person's code.
            if (ConnectionChecker.hasNetwork(this)) {
                URL = Constants.DYNAMIC_IP(this) + Constants.PHOTO;

                String UserMeli = signedUser.MeliCode;
                MD5Hash hash = new MD5Hash();

                String UserMeliHash = hash.GET_PUBLIC_HASH(UserMeli);
                String PersonMeli = data.MeliCode;
                new GetPersonImage.init(this, null, null).execute(new String[]{
                        URL,
                        UserMeli,
                        UserMeliHash,
                        PersonMeli
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (ConnectionChecker.hasNetwork(this)) {
                // The extra-data request hashes the shown person's code, whereas the photo request
                // hashes the viewer's code.
                URL = Constants.DYNAMIC_IP(this) + Constants.Person_Extra;

                MD5Hash hash = new MD5Hash();

                String PersonMeli = data.MeliCode;
                String PersonMeliHash = hash.GET_PUBLIC_HASH(PersonMeli);


                // The trailing comma in the array initializer is legal Java, so the array has
                // three elements.
                new GetExtraData.init(this).execute(new String[]{
                        URL,
                        PersonMeli,
                        PersonMeliHash,

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActionHelper.hideLoading(activity, R.id.loading, null);
    }

    /**
     * Does nothing when PermissionHelper reports no permission. With GPS off it offers the
     * location settings screen, and the user must tap the map row again afterwards. Otherwise it
     * shows the spinner, arms a 20 second timer and asks for one fine-accuracy fix. Whichever
     * comes first, the fix or the timer, calls checkLocationStatus.
     */
    private void getLocationAndOpenMap() {
        if (PermissionHelper.hasPermission(this)) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("جی پی اس شما خاموش است. به صفحه تنظیمات بروید و آنرا فعال کنید. زائریار برای مسیریابی به جی پی اس نیازمند است.");
                builder.setPositiveButton("برو به تنظیمات", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } else {
                ActionHelper.showLoading(activity, R.id.loading, actionButtons);
                // Cleared so a fix from an earlier tap cannot be mistaken for a fresh one when the
                // timer fires.
                currentLocation = null;
                final Timer timer = new Timer();
                // gives up waiting for a location fix after 20 seconds
                final TimerTask timerTask = new TimerTask() {
                    // The Handler is built while the TimerTask is constructed on the main thread,
                    // so it binds to the main looper. run executes on the Timer's own thread and
                    // only posts a message, which lets checkLocationStatus touch views on the main
                    // thread.
                    private Handler updateUI = new Handler() {
                        @Override
                        public void dispatchMessage(Message msg) {
                            super.dispatchMessage(msg);
                            checkLocationStatus();
                        }

                    };

                    @Override
                    public void run() {
                        updateUI.sendEmptyMessage(0);
                    }
                };
                timer.schedule(timerTask, 20000);
                locationListenerGPS = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // Stops the timeout once a fix arrives, so checkLocationStatus is not run
                        // a second time with this fix.
                        timerTask.cancel();
                        timer.cancel();
                        timer.purge();
                        // requestSingleUpdate was given a null looper, so this callback runs on
                        // the calling thread, the main thread.
                        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        checkLocationStatus();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                // The explicit check is needed before requestSingleUpdate. If it returns here, the
                // timer armed above still fires after 20 seconds and hides the spinner.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "مجوز جی پی اس داده نشده است.", Toast.LENGTH_LONG).show();
                    return;
                }
                Criteria criteria = new Criteria();
                // Lets LocationManager choose a provider that meets fine accuracy, rather than
                // naming one directly.
                criteria.setAccuracy(Criteria.ACCURACY_FINE);

                locationManager.requestSingleUpdate(criteria, locationListenerGPS, null);
            }
        }
    }

    /**
     * Hides the spinner first, because both the fix and the timeout end the wait here. It branches
     * on currentLocation, then on target, then on targetLocation and the network.
     */
    private void checkLocationStatus() {
        ActionHelper.hideLoading(activity, R.id.loading, null);
        if (currentLocation != null) {
            if (target != null && target == MapHelper.target.mena) {
                try {
                    // For mena the destination comes from the server. The request carries personId
                    // and its hash, and the current location goes to GetLocation as a string so it
                    // can carry on from there.
                    String url = Constants.DYNAMIC_IP(this) + Constants.MAP_POINT;
                    MD5Hash hash = new MD5Hash();
                    new GetLocation.init(Details.this.activity, MapHelper.target.mena, Convert.latLngToString(currentLocation)).execute(new String[]{
                            url,
                            personId,
                            hash.GET_PUBLIC_HASH(personId),
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // For other targets a stored coordinate is required. With no network nothing
                // opens, and the spinner is already hidden.
                if (targetLocation != null) {
                    if (ConnectionChecker.hasNetwork(Details.this.getBaseContext())) {
                        //Map activity open
                        Intent intentpoint = new Intent(getBaseContext(), MainActivity.class);
                        // MainActivity gets a navigation flag, the target as raw latitude and
                        // longitude, both points as strings, the target name and, when non-empty,
                        // the person id.
                        intentpoint.putExtra("hereForNavigation", true);
                        intentpoint.putExtra("lat", targetLocation.latitude);
                        intentpoint.putExtra("lng", targetLocation.longitude);
                        intentpoint.putExtra("currentLocation", Convert.latLngToString(currentLocation));
                        intentpoint.putExtra("targetLocation", Convert.latLngToString(targetLocation));
                        if (target != null) {
                            intentpoint.putExtra("target", target.toString());
                        }
                        if (personId != null && !personId.isEmpty()) {
                            intentpoint.putExtra("pid", personId);
                        }
                        startActivity(intentpoint);
                    }
                } else {
                    // Reached when a non-mena target has no stored coordinate.
                    Toast.makeText(getBaseContext(), "دسترسی غیر مجاز", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Reached when the 20 second timer fires before any fix arrives.
            Toast.makeText(getBaseContext(), "موقعیت در دسترس نیست. لطفا در حال حرکت امتحان کنید", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the person from the database on a background thread and hands the result to the main
     * thread. A null id or any exception gives null, which shows a not-found toast and closes the
     * screen.
     */
    private class SearchAndFillData extends AsyncTask<Void, Void, PersonDetails> {
        @Override
        protected PersonDetails doInBackground(Void... params) {
            PersonDetails details = null;
            try {
                if (personId != null) {
                    details = new SchemaHelper(context).getPersonDetails(personId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                details = null;
            }
            return details;
        }

        @Override
        protected void onPostExecute(PersonDetails data) {
            super.onPostExecute(data);
            // onPostExecute runs on the main thread, so fillData and showAnimate can touch views
            // directly.
            if (data != null) {
                fillData(data);
                showAnimate();
            } else {
                Toast.makeText(context, "زائری پیدا نشد", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
