/*
 * Lets the user compose a request with a title, a description, a two-level category and an
 * optional date and photo, then sends it as a multipart upload to the MAKE_NEW_POST API. onCreate
 * builds the category map and links the two spinners, so choosing a top-level category replaces
 * the options of the second spinner. onClick handles photo picking, date picking, photo removal
 * and submission. onActivityResult stores the image path that submission copies through
 * createTempFileForUpload, and onDateSet stores the epoch milliseconds that submission sends. The
 * network callbacks reset the shared image state, dismiss the waiting dialog, and finish the
 * screen when the server replies with status 0.
 */
package com.cymetra.haj.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.JsonObject;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.telrovio.library.Module_dialogWaiting;
import com.telrovio.library.Utils;
import com.cymetra.haj.android.Constants;
import com.cymetra.haj.android.ImageFilePath;
import com.cymetra.haj.android.NavigationDrawer_bodyClickListener;
import com.cymetra.haj.android.NavigationDrawer_headerClickListener;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.sampleClasses.AUTH;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_zaerRequest extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    SharedPreferences sp;

    EditText vTitle;
    EditText vDescription;
    Spinner vFirstTitle;
    Spinner vSecondTitle;
    /**
     * Request code passed to the image picker and matched again in onActivityResult.
     */
    private static final int SELECT_IMAGE = 12;
    ImageButton backButton;
    Utils utils;
    Module_dialogWaiting waiting;
    /**
     * Insertion-ordered map from top-level category label to its sub-options. The order matters:
     * the first spinner's positions index into this map's key list, and position 0 is the
     * placeholder entry that submission rejects.
     */
    LinkedHashMap<String, List<String>> items = new LinkedHashMap<>();
    ImageView image;
    /**
     * Filesystem path of the picked image. The empty string means no photo, which makes submission
     * take the branch that sends no file part.
     */
    String postImagePath = "";
    Button vSubmit;

    /**
     * Set while a success response's status is being read, so a callback that arrives during that
     * time skips the status check.
     */
    boolean handlingNetworkResponse = false;
    /**
     * Tag attached to every upload, so AndroidNetworking.isRequestRunning can detect a submission
     * still in flight and stop a second one from starting.
     */
    String REQUEST_TAG = "postNewMemory";

    RelativeLayout mContainerAddDate;
    RelativeLayout mContainerAddPhoto;
    ImageButton remove;

    static final int PERMISSION_CALLBACK_ADD_MEMORY = 100;
    int permissionPhoneStorage;
    boolean storagePermissionGranted = false;
    /**
     * Epoch milliseconds of the picked date. 0 means no date was picked, and submission then
     * substitutes the current time.
     */
    long date;
    /**
     * Cleared when a submission starts and set again in every network callback.
     */
    boolean canClick = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NavigationDrawer_bodyClickListener bodyClickListener = new NavigationDrawer_bodyClickListener(this, this);
        NavigationDrawer_headerClickListener headerClickListener = new NavigationDrawer_headerClickListener(this);

        // Inflates the screen layout inside the navigation wrapper together with the drawer
        // listeners and header. Every findViewById below depends on this having run first.
        new Utils(this).setContentViewWithNavigation(this, R.layout.activity_zaer_request, bodyClickListener, headerClickListener, R.layout.navigation_header, Gravity.RIGHT, R.id.imagebutton_navigation, R.raw.navigation);
        utils = new Utils(this);

        sp = getSharedPreferences("user", Context.MODE_PRIVATE);

        //items
        items.put("انتخاب کنید", Arrays.asList(getResources().getStringArray(R.array.empty)));
        // The placeholder entry put just before this line must stay first, because the submit
        // check treats spinner position 0 as "nothing chosen".
        items.put("تغذیه و تدارکات", Arrays.asList(getResources().getStringArray(R.array.taghzieotadarokat)));
        items.put("مسکن", Arrays.asList(getResources().getStringArray(R.array.maskanj)));
        items.put("بهداشت و درمان", Arrays.asList(getResources().getStringArray(R.array.behdashtodarman)));
        items.put("نقل", Arrays.asList(getResources().getStringArray(R.array.naghlj)));


        image = findViewById(R.id.imageview_temp);
        remove = findViewById(R.id.imagebutton_remove);
        remove.setOnClickListener(this);

        mContainerAddDate = findViewById(R.id.containerR_addDate);
        mContainerAddDate.setOnClickListener(this);
        mContainerAddPhoto = findViewById(R.id.containerL_addPhoto);
        mContainerAddPhoto.setOnClickListener(this);
        backButton = findViewById(R.id.imagebutton_back);
        vSubmit = findViewById(R.id.button_save);
        vSubmit.setOnClickListener(this);

        vTitle = findViewById(R.id.edittext_title);
        vDescription = findViewById(R.id.edittext_description);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vFirstTitle = findViewById(R.id.mainTitle);
        vSecondTitle = findViewById(R.id.secondTitle);

        // The key list mirrors the first spinner's order, so a selected position maps back to its
        // map key in the listener below.
        ArrayList<String> array = new ArrayList<>();
        array.addAll(items.keySet());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.single_item_phone_verification, array);
        vFirstTitle.setAdapter(adapter);

        ArrayList<String> array2 = new ArrayList<>();
        array2.addAll(items.keySet());
        // The second spinner starts with the options of the first key, which matches the first
        // spinner's initial selection.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, R.layout.single_item_phone_verification, items.get(array2.get(0)));
        vSecondTitle.setAdapter(adapter2);

        vFirstTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection builds a new adapter from the captured key list, so the second
                // spinner always returns to its first option when the top category changes.
                ArrayAdapter<String> adapter2 = new ArrayAdapter<>(Activity_zaerRequest.this, R.layout.single_item_phone_verification, items.get(array.get(position)));
                vSecondTitle.setAdapter(adapter2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Copies the picked image byte for byte into "tempFile.temp" in the same directory and returns
     * that file. The upload callbacks delete it afterwards, and every call overwrites the same
     * name.
     */
    private File createTempFileForUpload() {
        File imageFromPost = new File(postImagePath);
        String tempFileUrl = imageFromPost.getParent() + "/tempFile.temp";

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(postImagePath);
            out = new FileOutputStream(tempFileUrl);
        } catch (FileNotFoundException e) {
            // Without a copy the absent file is returned, and its upload fails.
            e.printStackTrace();
            return new File(tempFileUrl);
        }

        byte[] buffer = new byte[1024];
        int read;
        try {
            // Writes exactly the number of bytes each read returns, so a final partial buffer is
            // not padded. The loop ends when read returns -1 at end of stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            //close streams
            in.close();
            out.close();
        } catch (IOException e) {
            // On a read or write error, the File for the partial copy is still returned.
            e.printStackTrace();
        }

        return new File(tempFileUrl);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id for the views registered in onCreate. The back button has its own
        // listener.
        switch (view.getId()) {
            case R.id.containerL_addPhoto:
                // Runtime permission checks exist only from API 23 (M). On older versions the
                // permission is granted at install time, so the picker opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionPhoneStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionPhoneStorage != PackageManager.PERMISSION_GRANTED) {
                        List<String> permission = new ArrayList<>();
                        permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // On this path only the permission request is made. The picker is not
                        // started.
                        utils.askForPermissions(permission, this, PERMISSION_CALLBACK_ADD_MEMORY);
                    } else {
                        storagePermissionGranted = true;
                        utils.startImagePicker(this, SELECT_IMAGE);
                    }
                } else {
                    storagePermissionGranted = true;
                    utils.startImagePicker(this, SELECT_IMAGE);
                }
                break;
            case R.id.containerR_addDate:
                // Opens the picker on today's Persian date and reports the chosen date to
                // onDateSet through this listener.
                com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar now = new com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar();
                com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog datePickerDialog =
                        com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog.newInstance(
                                this,
                                now.getPersianYear(),
                                now.getPersianMonth(),
                                now.getPersianDay()
                        );
                // Takes the framework fragment manager, not the support one that the waiting
                // dialog uses.
                datePickerDialog.show(getFragmentManager(), getString(R.string.date));
                break;
            case R.id.imagebutton_remove:
                // Clearing the path also switches the next submission to the branch without a
                // photo.
                image.setImageBitmap(null);
                postImagePath = "";
                remove.setVisibility(View.GONE);
                break;
            case R.id.button_save:
                // Submission requires a non-empty title, a non-empty description and a top
                // category other than the placeholder at position 0. The second spinner is not
                // checked.
                if (!vTitle.getText().toString().isEmpty() && !vDescription.getText().toString().isEmpty() && vFirstTitle.getSelectedItemPosition() != 0) {
                    // The auth id and hash are sent as request headers, not as form fields.
                    AUTH auth = new com.cymetra.haj.android.Utils(this).getAuthParams();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("title", vTitle.getText().toString());
                    jsonObject.addProperty("latlong", "1,1");
                    jsonObject.addProperty("st1", vFirstTitle.getSelectedItem().toString());
                    jsonObject.addProperty("st2", vSecondTitle.getSelectedItem().toString());
                    jsonObject.addProperty("post_type", "درخواست زائر");
                    jsonObject.addProperty("text", vDescription.getText().toString());
                    // The picked date is not reset after a submission, so a later submit from the
                    // same screen sends the same value.
                    if (date == 0) date = new DateTime().getMillis();
                    jsonObject.addProperty("date", date);
                    canClick = false;
                    if (!postImagePath.equals("")) {
                        // If an upload with this tag is still running, a fresh waiting dialog
                        // replaces the old one and no second request is sent.
                        if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                            Log.e("ttt", "running request");
                            try {
                                waiting.dismiss();
                            } catch (Exception e) {
                            }
                            waiting = utils.module_waitingDialog(getSupportFragmentManager());
                            return;
                        }

                        waiting = utils.module_waitingDialog(getSupportFragmentManager());
                        // The copy is made before the request is built, and both callbacks delete
                        // it.
                        final File tempImage = createTempFileForUpload();
                        // Sends each jsonObject property as a multipart field, plus the copied
                        // image as the "photo" part.
                        AndroidNetworking.upload(Constants.getApiUrl(this, Constants.APIS.MAKE_NEW_POST))
                                .addHeaders("id", auth.getId())
                                .addHeaders("hash", auth.getHash())
                                .addMultipartParameter(jsonObject)
                                .addMultipartFile("photo", tempImage)
                                .setTag(REQUEST_TAG)
                                .setPriority(Priority.IMMEDIATE)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.e("response", response.toString());
                                        if (!handlingNetworkResponse) {
                                            handlingNetworkResponse = true;
                                            try {
                                                // Only status 0 counts as success, which shows the
                                                // thanks toast and closes the screen. Any other
                                                // status falls through to the reset below with no
                                                // message, and a missing "status" key throws
                                                // JSONException.
                                                if (response.getInt("status") == 0) {
                                                    Toast.makeText(Activity_zaerRequest.this, String.format("با تشکر %s شما ثبت گردید", "درخواست"), Toast.LENGTH_LONG).show();
                                                    finish();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            handlingNetworkResponse = false;
                                        }
                                        // The reset runs after every response, so the form can be
                                        // sent again. The photo is cleared even when the status
                                        // was not 0.
                                        canClick = true;
                                        postImagePath = "";
                                        image.setImageBitmap(null);
                                        remove.setVisibility(View.GONE);
                                        try {
                                            waiting.dismiss();
                                        } catch (Exception e) {
                                        }
                                        tempImage.delete();
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        Log.d("response", anError.toString());
                                        // Any network or parse failure shows the same generic
                                        // internal-error toast and clears the photo, like a
                                        // response does.
                                        Toast.makeText(Activity_zaerRequest.this, getString(R.string.internalError), Toast.LENGTH_SHORT).show();
                                        canClick = true;
                                        postImagePath = "";
                                        image.setImageBitmap(null);
                                        remove.setVisibility(View.GONE);
                                        handlingNetworkResponse = false;
                                        try {
                                            waiting.dismiss();
                                        } catch (Exception e) {
                                        }
                                        tempImage.delete();
                                    }
                                });


                    } else {
                        if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                            Log.e("ttt", "running request");
                            try {
                                waiting.dismiss();
                            } catch (Exception e) {
                            }
                            waiting = utils.module_waitingDialog(getSupportFragmentManager());
                            return;
                        }

                        waiting = utils.module_waitingDialog(getSupportFragmentManager());
                        // The same request without the photo part. No temp file is created, so
                        // these callbacks have nothing to delete.
                        AndroidNetworking.upload(Constants.getApiUrl(this, Constants.APIS.MAKE_NEW_POST))
                                .addHeaders("id", auth.getId())
                                .addHeaders("hash", auth.getHash())
                                .addMultipartParameter(jsonObject)
                                .setTag(REQUEST_TAG)
                                .setPriority(Priority.IMMEDIATE)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.e("response", response.toString());
                                        if (!handlingNetworkResponse) {
                                            handlingNetworkResponse = true;
                                            try {
                                                if (response.getInt("status") == 0) {
                                                    Toast.makeText(Activity_zaerRequest.this, String.format("با تشکر %s شما ثبت گردید", "درخواست"), Toast.LENGTH_LONG).show();
                                                    finish();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            handlingNetworkResponse = false;
                                        }
                                        canClick = true;
                                        postImagePath = "";
                                        image.setImageBitmap(null);
                                        remove.setVisibility(View.GONE);
                                        try {
                                            waiting.dismiss();
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        Log.d("response", anError.toString());
                                        Toast.makeText(Activity_zaerRequest.this, getString(R.string.internalError), Toast.LENGTH_SHORT).show();
                                        canClick = true;
                                        postImagePath = "";
                                        image.setImageBitmap(null);
                                        remove.setVisibility(View.GONE);
                                        handlingNetworkResponse = false;
                                        try {
                                            waiting.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                    }
                } else {
                    Toast.makeText(this, "لطفا تمامی فیلد ها را پر کنید", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Converts the picked Persian date to a Gregorian DateTime at 01:01 local time and stores its
     * milliseconds for submission.
     */
    @Override
    public void onDateSet(com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        PersianDate date = new PersianDate();
        // The picker's month is 0-based, so a picked month 0 becomes month 1 for the conversion.
        // The result array holds year, month and day in that order.
        int[] gregorianDate = date.toGregorian(year, monthOfYear + 1, dayOfMonth);
        this.date = (new DateTime(gregorianDate[0], gregorianDate[1], gregorianDate[2], 1, 1).getMillis());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful image-picker result that carries data. A cancelled pick leaves
        // the earlier photo in place.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            // The file path is resolved for the later copy, while the preview is loaded separately
            // from the Uri. If that load throws, the path stays set but no preview or remove
            // button is shown.
            postImagePath = ImageFilePath.getPath(this, data.getData());
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                image.setImageBitmap(bitmap);
                remove.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
