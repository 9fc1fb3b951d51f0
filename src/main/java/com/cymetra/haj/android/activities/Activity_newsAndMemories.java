/*
 * Shows either a news item or a shared memory, depending on the intent's "type" extra, and for
 * memories can switch to an edit form and resubmit the post. For "news", every displayed field
 * comes straight from intent extras. For "memory", a request with t=4 loads the post by its
 * "post_id" extra. Its reply then triggers an is_editable request, which decides whether the edit
 * button appears and pre-fills the form. The form's state lives in fields shared across callbacks:
 * dateMillis from the Persian date picker and postImagePath from the image picker. The submit
 * handler reads both to build a multipart upload with t=7 to the same endpoint.
 */
package com.cymetra.haj.android.activities;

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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.telrovio.library.Module_dialogWaiting;
import com.telrovio.library.Utils;
import com.cymetra.haj.android.Constants;
import com.cymetra.haj.android.ImageFilePath;
import com.cymetra.haj.android.LocaleHelper;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.sampleClasses.AUTH;
import com.cymetra.haj.android.sampleClasses.MEMORY;
import com.cymetra.haj.android.sampleClasses.POST;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Activity_newsAndMemories extends AppCompatActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    TextView mTextviewTitle, mTextviewDescription, mTextViewLink, pageTitle;
    ImageView mImageviewPhoto;
    MEMORY memory;
    ImageButton back;

    Utils utils;
    DatePickerDialog datePickerDialog;
    PersianCalendar persianCalendar;

    Button submitButton, editButton;
    AppCompatEditText postTitle, postDescription;
    SharedPreferences sp;
    /**
     * Zero means no date has been picked; the submit handler then leaves the post's date unset
     * instead of sending 0.
     */
    long dateMillis = 0;
    RelativeLayout addDateContainer, edit_post_container;
    RelativeLayout addPhoto;
    ImageView imageView;
    ImageButton removeButton;
    /**
     * File path of the picked photo; null (nothing picked yet) or "" (removed) both mean no photo
     * part is uploaded.
     */
    String postImagePath;
    boolean storagePermissionGranted = false;
    /**
     * Request code that onActivityResult matches to recognise the image picker's result.
     */
    private final static int SELECT_IMAGE = 12;
    Activity activity;
    int permissionPhoneStorage;
    /**
     * Request code handed to the library's permission request when storage access is missing.
     */
    static final int PERMISSION_CALLBACK_ADD_MEMORY = 100;
    ScrollView postContainer;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "user" preferences supply the language and token read later by the submit and
        // editability requests.
        sp = getSharedPreferences("user", MODE_PRIVATE);
        LocaleHelper.setLocale(this, "en");
        utils = new Utils(this);
        setContentView(R.layout.activity_news_and_memories);
        editButton = findViewById(R.id.button_edit);
        postContainer = findViewById(R.id.post_container);
        edit_post_container = findViewById(R.id.edit_post_container);
        submitButton = findViewById(R.id.button_submit);
        addDateContainer = findViewById(R.id.containerR_addDate);
        postTitle = findViewById(R.id.edittext_title);
        postDescription = findViewById(R.id.edittext_memoryDescription);
        addPhoto = findViewById(R.id.containerL_addPhoto);
        imageView = findViewById(R.id.imageview_temp);
        removeButton = findViewById(R.id.imagebutton_remove);
        activity = this;
        memory = new MEMORY();
        persianCalendar = new PersianCalendar();
        // The picker opens on today's Persian date, and its choice is delivered to this activity's
        // onDateSet.
        datePickerDialog = DatePickerDialog.newInstance(this, persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
        back = findViewById(R.id.imageview_back);
        back.setOnClickListener(this);
        mImageviewPhoto = findViewById(R.id.imageview_Image);
        mTextviewTitle = findViewById(R.id.textview_title);
        mTextviewDescription = findViewById(R.id.textview_description);
        mTextViewLink = findViewById(R.id.textview_link);
        toolbar = findViewById(R.id.navigation_action);
        toolbar.setTitle("");
        // Clearing the path to "" as well as the preview makes the submit handler skip the photo
        // part.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setImageBitmap(null);
                postImagePath = "";
                removeButton.setVisibility(View.GONE);

            }
        });
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23, storage access is a runtime permission; if it is missing this tap
                // only asks for it, and the user must tap again to open the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionPhoneStorage = checkSelfPermission(WRITE_EXTERNAL_STORAGE);

                    if (permissionPhoneStorage != PackageManager.PERMISSION_GRANTED) {
                        List<String> permissions = new ArrayList<>();
                        permissions.add(WRITE_EXTERNAL_STORAGE);
                        utils.askForPermissions(permissions, activity, PERMISSION_CALLBACK_ADD_MEMORY);
                    } else {
                        storagePermissionGranted = true;
                        utils.startImagePicker(activity, SELECT_IMAGE);
                    }
                } else {
                    // Below API 23, permissions are granted at install time, so the picker opens
                    // directly.
                    storagePermissionGranted = true;
                    utils.startImagePicker(activity, SELECT_IMAGE);
                }
            }
        });
        // Swaps the read-only post for the edit form; the button is only made visible after
        // is_editable answers true.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postContainer.setVisibility(View.GONE);
                edit_post_container.setVisibility(View.VISIBLE);
            }
        });
        // The chosen date reaches onDateSet, which stores it in dateMillis for the next submit.
        addDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show(getFragmentManager(), getString(R.string.date));
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The waiting dialog is created before validation, so the send path, the "fill
                // required" path and a failure to build the request all dismiss it.
                final Module_dialogWaiting module_dialogWaiting = utils.module_waitingDialog(getSupportFragmentManager());
                try {
                    // The description is the only field checked; an empty title, no date or no
                    // photo just leaves that part out of the request.
                    if (com.cymetra.haj.android.Utils.hasValidContents(postDescription)) {
                        final POST post = new POST();
                        // Action code 7 goes to the same endpoint the fetch calls with t=4; a
                        // success reply is reported with the "updated" message.
                        post.t = 7;
                        // The same "post_id" extra that the fetch used identifies the post being
                        // changed.
                        post.id = getIntent().getStringExtra("post_id");
                        post.lang = sp.getString("language", "fa");

                        if (postTitle.getText() != null && !postTitle.getText().toString().isEmpty())
                            post.title = postTitle.getText().toString();
                        if (postDescription.getText() != null && !postDescription.getText().toString().isEmpty())
                            post.text = postDescription.getText().toString();
                        if (dateMillis != 0)
                            post.date = dateMillis;
                        post.token = sp.getString("token", null);
                        // A multipart upload is used so that an optional photo file can travel
                        // with the text fields.
                        ANRequest.MultiPartBuilder ANRequest = AndroidNetworking.upload(Constants.getApiUrl(Activity_newsAndMemories.this, Constants.APIS.GET_POST));

                        AUTH auth = new com.cymetra.haj.android.Utils(Activity_newsAndMemories.this).getAuthParams();
                        // The id and hash headers come from getAuthParams, as in the fetch
                        // request.
                        ANRequest.addHeaders("id", auth.id).addHeaders("hash", auth.hash);
                        ANRequest.addMultipartParameter(post);
                        if (postImagePath != null && !postImagePath.isEmpty())
                            ANRequest.addMultipartFile("photo", new File(postImagePath));

                        ANRequest.setPriority(Priority.IMMEDIATE);
                        ANRequest.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A missing status counts as 1 (error); any other value, e.g. 2,
                                // shows no toast but still dismisses the dialog.
                                int status = response.optInt("status", 1);
                                if (status == 0) {
                                    Toast.makeText(getBaseContext(), getString(R.string.updated), Toast.LENGTH_LONG).show();
                                    // On success the screen closes and returns to whichever screen
                                    // opened it.
                                    finish();
                                } else if (status == 1) {
                                    Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_LONG).show();

                                }
                                // The dismiss is guarded because the activity may already be
                                // finishing after the success branch.
                                try {
                                    module_dialogWaiting.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_LONG).show();

                                try {
                                    module_dialogWaiting.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(Activity_newsAndMemories.this, getString(R.string.fragment_myMemories_fillRequired), Toast.LENGTH_SHORT).show();
                        module_dialogWaiting.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    module_dialogWaiting.dismiss();
                }
            }
        });
        setSupportActionBar(this.toolbar);
        pageTitle = findViewById(R.id.textview_pageTitle);
        pageTitle.setText(getString(R.string.app_name));
        // Without a "type" extra, nothing is loaded and the page keeps the app name as its title.
        if (getIntent().hasExtra("type")) {
            if (getIntent().getExtras().getString("type").equals("memory")) {

                // The fetch body carries only the post id.
                final JsonObject bodyObject = new JsonObject();
                bodyObject.addProperty("id", getIntent().getStringExtra("post_id"));
                pageTitle.setText("اشتراک گذاری");
                //get memory
                final Module_dialogWaiting progressDialog = utils.module_waitingDialog(getSupportFragmentManager());
                final AUTH auth = new com.cymetra.haj.android.Utils(Activity_newsAndMemories.this).getAuthParams();
                AndroidNetworking.post(Constants.getApiUrl(Activity_newsAndMemories.this, Constants.APIS.GET_POST))
                        .addQueryParameter("t", "4")
                        .addHeaders("id", auth.id)
                        .addHeaders("hash", auth.hash)
                        .addBodyParameter(bodyObject)
                        .setPriority(Priority.IMMEDIATE)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                Log.e("response", response.toString());
                                com.cymetra.haj.android.Utils.headerGlide(Activity_newsAndMemories.this, memory.getPhoto(), auth);

                                try {
                                    // The post is the first element of the reply's "message"
                                    // array.
                                    JSONObject jsonObject = response.getJSONArray("message").getJSONObject(0);
                                    memory.setName(jsonObject.getString("creator_name"));
                                    memory.setAvatar(jsonObject.getString("creator_photo"));
                                    memory.setLatLong(jsonObject.getString("latlong"));
                                    memory.setTitle(jsonObject.getString("title"));
                                    memory.setDescription(jsonObject.getString("text"));

                                    // Android's JSONObject turns a JSON null into the string
                                    // "null", so this check leaves the date unset in that case.
                                    if (!jsonObject.getString("date").equals("null"))
                                        memory.setDate(jsonObject.getString("date"));

                                    memory.setPhoto(jsonObject.getString("photo"));
                                    memory.setId(jsonObject.getString("_id"));

                                    // A photo value of "null" or "" hides the image view entirely
                                    // instead of showing an empty frame.
                                    if (!memory.getPhoto().equals("null") && !memory.getPhoto().equals("")) {
                                        mImageviewPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                                        // The load source is built by headerGlide from the photo
                                        // value and the same auth params used for the request.
                                        Glide.with(Activity_newsAndMemories.this)
                                                .load(com.cymetra.haj.android.Utils.headerGlide(Activity_newsAndMemories.this, memory.getPhoto(), auth))
                                                .into(mImageviewPhoto);
                                    } else {
                                        mImageviewPhoto.setVisibility(View.GONE);
                                    }
                                    mTextviewTitle.setText(memory.getTitle());
                                    mTextviewDescription.setText(memory.getDescription());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //check editable
                                POST request = new POST();
                                request.token = sp.getString("token", null);
                                request.id = memory.getId();
                                AndroidNetworking.post(com.cymetra.haj.android.Constants.getRootUrl(Activity_newsAndMemories.this, "ab1/is_editable"))
                                        .addBodyParameter(request)
                                        .setPriority(Priority.IMMEDIATE)
                                        .build()
                                        .getAsJSONObject(new JSONObjectRequestListener() {
                                            @Override
                                            public void onResponse(JSONObject editResponse) {
                                                try {
                                                    // A missing or non-boolean "message" counts as
                                                    // false, so the edit button stays hidden.
                                                    boolean bool = editResponse.optBoolean("message", false);
                                                    if (bool) {
                                                        editButton.setVisibility(View.VISIBLE);
                                                        // The form is pre-filled so that submitting without
                                                        // changes resends the current title and text.
                                                        postTitle.setText(memory.getTitle());
                                                        postDescription.setText(memory.getDescription());
                                                    }
                                                } catch (Exception e) {

                                                }
                                                try {
                                                    progressDialog.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(ANError anError) {
                                                try {
                                                    progressDialog.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onError(ANError anError) {
                                Log.e("response", "error eene : " + anError.getMessage());
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            } else if (getIntent().getExtras().getString("type").equals("news")) {
                pageTitle.setText(getString(R.string.newsDetails));
                mImageviewPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                // The photo is shown only when the extra is present and not "null" or "";
                // otherwise the image view is hidden.
                if (getIntent().getExtras().getString("photo") != null && !getIntent().getExtras().getString("photo").equals("null") && !getIntent().getExtras().getString("photo").equals("")) {
                    Glide.with(this).load(getIntent().getExtras().getString("photo")).into(mImageviewPhoto);
                } else {
                    mImageviewPhoto.setVisibility(View.GONE);
                }
                mTextviewDescription.setText(getIntent().getExtras().getString("description"));
                mTextviewTitle.setText(getIntent().getExtras().getString("title"));
                mTextViewLink.setText(getIntent().getStringExtra("link"));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its custom fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, so it is the only case.
        switch (view.getId()) {
            case R.id.imageview_back:
                finish();
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        PersianDate persianDate = new PersianDate();
        // The picker's month is zero-based while toGregorian expects 1 to 12; picking the first
        // month gives monthOfYear 0, which is passed as 1.
        int[] dateArray = persianDate.toGregorian(year, monthOfYear + 1, dayOfMonth);
        // The time is fixed at 01:01 in the default time zone, so the stored millis always fall on
        // the picked day.
        DateTime dateTime = new DateTime(dateArray[0], dateArray[1], dateArray[2], 1, 1);
        dateMillis = dateTime.getMillis();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // The resolved file path is kept for the upload, while the Uri is used
                        // only to decode the preview bitmap.
                        postImagePath = ImageFilePath.getPath(activity, data.getData());
                        try {
                            // If decoding fails, the path stays set for upload but no preview or
                            // remove button appears.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                            imageView.setImageBitmap(bitmap);
                            removeButton.setVisibility(View.VISIBLE);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }
}
