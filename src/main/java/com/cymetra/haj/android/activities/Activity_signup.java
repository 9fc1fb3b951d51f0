/*
 * Collects a user's profile (name, gender, city, email, expertise, pid and an optional photo) and
 * sends it as a multipart request to the ab1/edit_profile endpoint. onCreate binds the views and,
 * when the "user" preferences already hold a name, prefills the form and loads the saved avatar
 * from profile.png on external storage, asking for storage permission first where the platform
 * requires it. Tapping the photo button checks that permission and then opens a picker.
 * onActivityResult crops the chosen image to a circle, shows it and writes it to the same
 * profile.png that register attaches. A reply whose message object has status 0 stores the name
 * and opens MainActivity.
 */
package com.cymetra.haj.android.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.JsonObject;
import com.telrovio.library.Module_dialogWaiting;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.util.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_signup extends AppCompatActivity implements View.OnClickListener {

    //region static
    private static final int SELECT_IMAGE = 1;
    /**
     * Request code for the storage permission asked from the photo button. onCreate passes a
     * literal 0, which is the same value, so both requests land in the PERMISSION_CALLBACK case of
     * onRequestPermissionsResult.
     */
    static final int PERMISSION_CALLBACK = 0;
    /**
     * Static, so it outlives this instance: onCreate sets it from the saved preference,
     * onGenderClicked sets it on a radio tap, and register sends whatever it holds, including a
     * value left by an earlier instance of this screen.
     */
    static String gender;
    //endregion

    //region variables

    TextView mTextViewFirstName;
    TextView mTextViewLastName;
    TextView mTextViewCountry;
    TextView mTextViewState;
    TextView mTextViewDegree;
    TextView mTextViewPassNumber;

    /**
     * Serves both as the button that opens the image picker and as the preview of the avatar.
     */
    ImageButton mAddPhoto;

    Button mButtonNext;

    EditText mEditTextName;
    EditText mEditTextEmail;
    /**
     * Bound to the edittext_country view, but its text is sent and prefilled under the key "city".
     */
    EditText mEditTextCity;
    /**
     * Sent and prefilled under the key "expertise".
     */
    EditText mEditTextDegree;
    /**
     * Sent and prefilled under the key "pid".
     */
    EditText mEditTextPassNumber;

    RadioButton mRadioButtonMale;
    RadioButton mRadioButtonfemale;

    /**
     * The "user" preferences: language, phone, token, logged name and the profile fields prefilled
     * in onCreate.
     */
    SharedPreferences sp;

    SharedPreferences.Editor editor;

    /**
     * Set once an image has been picked; register attaches profile.png only when this is true.
     */
    boolean havePhoto = false;

    //region permisions
    int permissionPhoneStorage;
    /**
     * Caches a granted check, so later taps on the photo button go straight to the picker without
     * asking again.
     */
    boolean storagePermissionGranted = false;
    //endregion

    boolean canClick = true;

    /**
     * Created again in both onCreate and onResume, each time bound to this activity.
     */
    Utils utils;

    //region lifecycle

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the saved language, default "fa", each time the screen comes back to the
        // foreground; any failure is only logged.
        try {
            SharedPreferences mSettings = getSharedPreferences("user", Context.MODE_PRIVATE);
            utils = new Utils(this);
            utils.setLocal(mSettings.getString("language", "fa"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);

        utils = new Utils(this);
        // The locale is applied before setContentView inflates the layout.
        utils.setLocal(sp.getString("language", "fa"));

        editor = sp.edit();
        setContentView(R.layout.activity_signup);

        mAddPhoto = findViewById(R.id.button_addPhoto);
        mAddPhoto.setOnClickListener(this);

        mButtonNext = findViewById(R.id.button_next);
        mButtonNext.setOnClickListener(this);

        mRadioButtonMale = findViewById(R.id.male);
        mRadioButtonfemale = findViewById(R.id.female);

        mEditTextName = findViewById(R.id.edittext_name);
        mEditTextCity = findViewById(R.id.edittext_country);
        mEditTextEmail = findViewById(R.id.edittext_email);
        mEditTextDegree = findViewById(R.id.edittext_degree);
        mEditTextPassNumber = findViewById(R.id.edittext_passNumber);

        mTextViewFirstName = findViewById(R.id.textview_firstName);
        mTextViewLastName = findViewById(R.id.textview_lastName);
        mTextViewCountry = findViewById(R.id.textview_country);
        mTextViewState = findViewById(R.id.textview_state);
        mTextViewDegree = findViewById(R.id.textview_degree);
        mTextViewPassNumber = findViewById(R.id.textview_passNumber);

        // Groups the views by type so one helper call per group gives all of them the same
        // typeface.
        TextView[] textViews = {mTextViewFirstName, mTextViewLastName, mTextViewCountry, mTextViewState, mTextViewDegree, mTextViewPassNumber};
        Button[] buttons = {mButtonNext};
        EditText[] editTexts = {mEditTextName, mEditTextCity, mEditTextEmail, mEditTextDegree, mEditTextPassNumber};
        RadioButton[] radioButtons =  {mRadioButtonMale,mRadioButtonfemale};

        utils.setFont_sans(Arrays.asList(textViews), Utils.FONT_iranSans);
        utils.setFont_sans(Arrays.asList(buttons), Utils.FONT_iranSans);
        utils.setFont_sans(Arrays.asList(editTexts), Utils.FONT_iranSans);
        utils.setFont_sans(Arrays.asList(radioButtons), Utils.FONT_iranSans);

        // A stored name marks an earlier successful send, because register writes "name" only when
        // the server reports status 0. The form then works in edit mode, with a save-changes label
        // and prefilled fields.
        if (sp.contains("name")) {
            gender = sp.getString("gender","male");
            mButtonNext.setText(R.string.saveChanges);
            mEditTextName.setText(sp.getString("name", null));
            mEditTextCity.setText(sp.getString("city", null));
            mEditTextEmail.setText(sp.getString("email", null));
            mEditTextDegree.setText(sp.getString("expertise", null));
            mEditTextPassNumber.setText(sp.getString("pid", null));

            // Only the exact value "female" checks the female button; any other stored value, or
            // none, checks male.
            if (sp.getString("gender", "male").equals("female")){
                mRadioButtonfemale.setChecked(true);
                mRadioButtonMale.setChecked(false);
            } else {
                mRadioButtonfemale.setChecked(false);
                mRadioButtonMale.setChecked(true);
            }

            // The avatar is loaded only when the photo preference is neither the text "null" (also
            // the default when the key is missing) nor empty.
            if (!sp.getString("photo", "null").equals("null") && !sp.getString("photo", "null").equals("")) {

                // The runtime permission check applies only from API 23 upward; older versions
                // load the file directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionPhoneStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (permissionPhoneStorage != PackageManager.PERMISSION_GRANTED) {
                        List<String> permissions = new ArrayList<String>();
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Request code 0; when granted, onRequestPermissionsResult loads the
                        // avatar, because a name is stored.
                        utils.askForPermissions(permissions, this, 0);
                    } else {
                        // decodeFile gives null when the file is absent or unreadable, which
                        // leaves the button without an image.
                        mAddPhoto.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/zaeryar.arbaeen/profile.png"));
                    }

                } else {
                    mAddPhoto.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/zaeryar.arbaeen/profile.png"));
                }

            }
        }
    }

    //endregion

    //region actions

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_addPhoto:

                // Once the flag is set, every later tap skips the permission check.
                if (storagePermissionGranted) {
                    utils.startImagePicker(this, SELECT_IMAGE);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        permissionPhoneStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // When permission is missing, the picker opens only after the grant
                        // arrives in onRequestPermissionsResult.
                        if (permissionPhoneStorage != PackageManager.PERMISSION_GRANTED) {
                            List<String> permissions = new ArrayList<String>();
                            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            utils.askForPermissions(permissions, this, PERMISSION_CALLBACK);
                        } else {
                            storagePermissionGranted = true;
                            utils.startImagePicker(this, SELECT_IMAGE);
                        }
                    } else {
                        storagePermissionGranted = true;
                        utils.startImagePicker(this, SELECT_IMAGE);
                    }
                }

                break;

            case R.id.button_next:
                // Sends the form; on success register moves to MainActivity and finishes this
                // screen, so Back does not return to it. No second send starts while one runs.
                if (canClick)
                    register();

                break;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(final int requestCode, @androidx.annotation.NonNull final String[] permissions, @androidx.annotation.NonNull final int[] grantResults) {
        // Both the photo-button request and the avatar request from onCreate arrive here with code
        // 0. A stored name tells them apart: with a name the grant only loads the avatar, without
        // one it opens the picker.
        switch (requestCode) {
            case PERMISSION_CALLBACK:
                // Each denied entry either shows a toast (existing profile) or clears the grant
                // flag (new user), so a later tap asks again.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (sp.contains("name")) {
                            Toast.makeText(this, R.string.noPermissionToLoadAvatar, Toast.LENGTH_SHORT).show();
                        } else {
                            storagePermissionGranted = false;
                        }
                    }
                }
                // Only the first result is checked for a grant, and each request here asks for the
                // single storage permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (sp.contains("name")) {
                        mAddPhoto.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/zaeryar.arbaeen/profile.png"));
                    } else {
                        storagePermissionGranted = true;
                        utils.startImagePicker(this, SELECT_IMAGE);
                    }
                }
                break;
        }

    }

    /**
     * Records the gender only when the tapped button ends up checked; register sends the value.
     */
    public void onGenderClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.male:
                if (checked)
                    gender = "male";
                break;
            case R.id.female:
                if (checked)
                    gender = "female";
                break;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only picker results with RESULT_OK are used; a cancelled pick leaves havePhoto and the
        // shown image unchanged.
        if (reqCode == SELECT_IMAGE && resultCode == RESULT_OK) {

            if (data != null) {
                // The flag is set before the image is saved; the file is written later, when Glide
                // delivers the bitmap.
                havePhoto = true;
                mAddPhoto.setScaleType(ImageView.ScaleType.FIT_XY);

                MultiTransformation multiTransformation = new MultiTransformation<>(
                        new CircleCrop());

                // Glide loads the picked content URI as a bitmap and applies a circle crop;
                // setResource runs once the cropped bitmap is ready.
                Glide.with(this)
                        .asBitmap()
                        .load(data.getData())
                        .apply(RequestOptions.bitmapTransform(multiTransformation))
                        .into(new BitmapImageViewTarget(mAddPhoto) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                mAddPhoto.setImageBitmap(resource);

                                try {
                                    // PNG is lossless, so the quality value of 100 has no effect
                                    // on the output.
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    if (resource != null)
                                        resource.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                    byte[] byteArray = byteArrayOutputStream.toByteArray();

                                    ByteArrayInputStream is = new ByteArrayInputStream(byteArray);

                                    File directory = new File(Environment.getExternalStorageDirectory() + "/zaeryar.arbaeen");
                                    // mkdirs creates the folder if it is missing and its result is
                                    // not checked; a failure shows up as an IOException from
                                    // FileOutputStream, which is logged.
                                    directory.mkdirs();
                                    String pathToMyAttachedFile = directory + "/profile.png";
                                    OutputStream os = new FileOutputStream(pathToMyAttachedFile);

                                    // The buffer is sized to the whole array through available(),
                                    // so the loop normally copies everything in one read. A null
                                    // bitmap gives an empty array and so an empty profile.png.
                                    byte[] buff = new byte[is.available()];
                                    int len;
                                    while ((len = is.read(buff)) > 0) {
                                        os.write(buff, 0, len);
                                    }
                                    byteArrayOutputStream.flush();
                                    byteArrayOutputStream.close();
                                    is.close();
                                    os.flush();
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // The base implementation also hands the bitmap to the ImageView
                                // behind this target.
                                super.setResource(resource);

                            }
                        });
            }
        }
    }


    //endregion

    //region connectivity

    private void register() {

        // Phone and token come from preferences, with the text "null" when missing; gender comes
        // from the static field.
        JsonObject body = new JsonObject();
        body.addProperty("name", mEditTextName.getText().toString().trim());
        body.addProperty("phone", sp.getString("phone", "null"));
        body.addProperty("token", sp.getString("token", "null"));
        body.addProperty("gender", gender);
        body.addProperty("city", mEditTextCity.getText().toString().trim());
        body.addProperty("email", mEditTextEmail.getText().toString().trim());
        body.addProperty("expertise", mEditTextDegree.getText().toString().trim());
        body.addProperty("pid", mEditTextPassNumber.getText().toString().trim());

        try {
            // "ver" is left out of the body if reading the version code throws.
            body.addProperty("ver", Constants.CURRENT_VERSION_CODE(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared before sending and set back in every callback, so taps on Next are ignored until
        // a reply or error arrives.
        canClick = false;
        // The waiting dialog stays up until a callback dismisses it.
        final Module_dialogWaiting dialog = utils.module_waitingDialog(getSupportFragmentManager());

        // The two branches send the same body to the same endpoint and differ only in the
        // multipart "photo" file.
        if (havePhoto) {
            Log.e("response" , "have photo");

            // The attached file is the profile.png written in onActivityResult.
            AndroidNetworking.upload(com.cymetra.haj.android.Constants.getRootUrl(this, "ab1/edit_profile"))
                    .addMultipartParameter(body)
                    .addMultipartFile("photo", new File(Environment.getExternalStorageDirectory() + "/zaeryar.arbaeen/profile.png"))
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            canClick = true;
                            Log.e("response", response.toString());
                            try {
                                // A reply without a "message" object or integer "status" throws
                                // JSONException, which is only logged. canClick is already true
                                // and the dialog is still dismissed below.
                                JSONObject mainJsonObj = response.getJSONObject("message");
                                int status = mainJsonObj.getInt("status");
                                // Status 0 means success; any other value is shown as an internal
                                // error.
                                if (status == 0){
                                    // The stored name is what onCreate checks to open later visits
                                    // in edit mode.
                                    editor.putInt("lastCodeReceived" , 3);
                                    editor.putString("name" , mEditTextName.getText().toString());
                                    editor.apply();
                                    Intent intent = new Intent(Activity_signup.this , MainActivity.class);
                                    startActivity(intent);
                                    // Finishing after startActivity removes this screen from the
                                    // back stack.
                                    finish();
                                } else {
                                    Toast.makeText(Activity_signup.this , getString(R.string.internalError) , Toast.LENGTH_SHORT).show();
                                    canClick = true;
                                    // Relabels the button with the enter-app text, even when the
                                    // form was opened in edit mode.
                                    mButtonNext.setText(getString(R.string.activity_signup_enterApp));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            dialog.dismiss();
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Called for network failures and failed responses; the user sees the
                            // same internal-error toast as for a nonzero status.
                            Log.e("response", anError.toString());

                            Toast.makeText(Activity_signup.this, getString(R.string.internalError), Toast.LENGTH_SHORT).show();
                            canClick = true;
                            mButtonNext.setText(getString(R.string.activity_signup_enterApp));
                            dialog.dismiss();
                        }

                    });
        } else {
            // No picked image: the body is sent without a file part.
            Log.e("response" , "no");

            AndroidNetworking.upload(com.cymetra.haj.android.Constants.getRootUrl(this, "ab1/edit_profile"))
                    .addMultipartParameter(body)
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            canClick = true;
                            Log.e("response", response.toString());
                            try {
                                JSONObject mainJsonObj = response.getJSONObject("message");
                                int status = mainJsonObj.getInt("status");
                                // Same success handling as the photo branch: save lastCodeReceived
                                // 3 and the name, then open MainActivity.
                                if (status == 0){
                                    editor.putInt("lastCodeReceived" , 3);
                                    editor.putString("name" , mEditTextName.getText().toString());
                                    editor.apply();
                                    Intent intent = new Intent(Activity_signup.this , MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast.makeText(Activity_signup.this , getString(R.string.internalError) , Toast.LENGTH_SHORT).show();
                                    canClick = true;
                                    mButtonNext.setText(getString(R.string.activity_signup_enterApp));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            dialog.dismiss();
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("response", anError.toString());

                            Toast.makeText(Activity_signup.this, getString(R.string.internalError), Toast.LENGTH_SHORT).show();
                            canClick = true;
                            mButtonNext.setText(getString(R.string.activity_signup_enterApp));
                            dialog.dismiss();
                        }

                    });
        }
    }

    //endregion
}
