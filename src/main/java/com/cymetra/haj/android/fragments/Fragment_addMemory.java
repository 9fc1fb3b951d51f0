/*
 * Lets the user compose a memory post with a required description, an optional title, an optional
 * date picked on a Persian calendar and an optional photo, then sends it as a multipart upload to
 * the new-post API. The fields carry state between callbacks. onActivityResult fills postImagePath
 * and the preview, onDateSet fills date, and the remove button clears the photo again. On save,
 * the form is packed into a JsonObject with the stored token and auth headers. When a photo is
 * set, a copy made by createTempFileForUpload is attached and deleted afterwards. Both response
 * callbacks re-enable saving, clear the photo and dismiss the waiting dialog.
 */
package com.cymetra.haj.android.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.JsonObject;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.telrovio.library.Module_dialogWaiting;
import com.telrovio.library.Utils;
import com.cymetra.haj.android.Constants;
import com.cymetra.haj.android.ImageFilePath;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.interfaces.interfaceMyMemories;
import com.cymetra.haj.android.sampleClasses.AUTH;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;

/**
 * Registered as the click listener of four views and as the date picker's listener, so both
 * onClick and onDateSet are entered from the UI.
 */
public class Fragment_addMemory extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    RelativeLayout mContainerAddDate, mContainerAddPhoto;
    AppCompatEditText mEdittextTitle,mEdittextDescription;
    Button mButtonSave;
    /**
     * Request code checked in onActivityResult so that only results of the picker started here are
     * used.
     */
    private static final int SELECT_IMAGE = 12;
    /**
     * Host callback that must be set before a save succeeds, because showAddedItem is called on it
     * with no null check.
     */
    public interfaceMyMemories myMemories;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    ImageView image;
    ImageButton remove;

    /**
     * Chosen date in epoch milliseconds. 0 means nothing was picked, and save then substitutes the
     * current time.
     */
    long date;

    Utils utils;
    Module_dialogWaiting waiting;

    /**
     * Path of the picked image. The empty string means no photo, which selects the upload branch
     * without a file.
     */
    String postImagePath= "";

    /**
     * Cleared when a save starts and set again by either response callback, so pressing save while
     * a post is in flight shows the fill-required toast instead of sending again.
     */
    boolean canClick = true;

    public boolean hereForLost = false;

    boolean storagePermissionGranted = false;
    int permissionPhoneStorage;
    final static int PERMISSION_CALLBACK_ADD_MEMORY = 100;

    /**
     * Set while a response body is handled and reset right after, so a nested onResponse during
     * that work skips the parsing block.
     */
    boolean handlingNetworkResponse = false;
    /**
     * Tag attached to the upload so AndroidNetworking.isRequestRunning can tell whether a post
     * from this screen is still pending.
     */
    String REQUEST_TAG = "postNewMemory";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_memory,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        utils = new Utils(getActivity());
        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Views are looked up on the activity rather than on this fragment's root, so these ids
        // must be unique in the whole activity layout.
        image = getActivity().findViewById(R.id.imageview_temp);
        remove = getActivity().findViewById(R.id.imagebutton_remove);
        remove.setOnClickListener(this);
        mContainerAddDate = getActivity().findViewById(R.id.containerR_addDate);
        mContainerAddDate.setOnClickListener(this);
        mContainerAddPhoto = getActivity().findViewById(R.id.containerL_addPhoto);
        mContainerAddPhoto.setOnClickListener(this);
        mButtonSave = getActivity().findViewById(R.id.button_save);
        mButtonSave.setOnClickListener(this);
        mEdittextTitle = getActivity().findViewById(R.id.edittext_title);
        mEdittextDescription = getActivity().findViewById(R.id.edittext_memoryDescription);
    }

    // Copies the selected image next to itself so the upload works on a separate file
    private File createTempFileForUpload() {
        File pic = new File(postImagePath);
        // The copy always goes to tempFile.temp in the picked image's directory, so each save
        // overwrites the previous copy of that name, and writing needs access to that directory.
        String path =pic.getParent()+"/tempFile.temp";
        OutputStream output = null;
        InputStream input = null;
        try {
            input = new FileInputStream(postImagePath);
            output = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            // Without a copy the absent file is returned, and its upload fails.
            e.printStackTrace();
            return new File(path);
        }
        byte[] buffer = new byte[1024];
        int offset;
        try {
            // read returns -1 at end of stream, and each pass writes only the bytes read: a
            // 2500-byte image is copied as 1024, 1024 and 452 bytes.
            while((offset = input.read(buffer)) > 0)
            {
                output.write(buffer, 0, offset);
            }
            input.close();
            output.close();
        } catch (IOException e) {
            // A read or write error is logged and the partial copy is still returned for upload.
            e.printStackTrace();
        }
        return new File(path);
    }

    /**
     * Dispatches by view id over the four views registered in onActivityCreated.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.containerL_addPhoto:
                // From API 23 storage access is a runtime permission; when it is missing, the
                // picker opens later from onRequestPermissionsResult once granted. Older versions
                // grant it at install, so the picker opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionPhoneStorage = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionPhoneStorage != PackageManager.PERMISSION_GRANTED) {
                        List<String> permissionNeeded = new ArrayList<>();
                        permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        utils.askForPermissions(permissionNeeded, getActivity(), PERMISSION_CALLBACK_ADD_MEMORY);
                    } else {
                        storagePermissionGranted = true;
                        utils.startImagePicker(this, SELECT_IMAGE);
                    }
                }else {
                    storagePermissionGranted = true;
                    utils.startImagePicker(this, SELECT_IMAGE);
                }
                break;
            case R.id.containerR_addDate:
                PersianCalendar now = new PersianCalendar();
                // The picker opens on today's Persian date and reports back through onDateSet. It
                // is shown with the activity's framework fragment manager, not this fragment's.
                DatePickerDialog.newInstance(this, now.getPersianYear(), now.getPersianMonth(), now.getPersianDay()).show(getActivity().getFragmentManager(),getString(R.string.date));
                break;
            case R.id.imagebutton_remove:
                // Dropping the path as well as the preview makes the next save take the branch
                // without a photo.
                image.setImageBitmap(null);
                postImagePath = "";
                remove.setVisibility(View.GONE);
                break;

            case R.id.button_save:
                // Only the description is checked; the title may be empty.
                if (!com.cymetra.haj.android.Utils.hasValidContents(mEdittextDescription) || !canClick){
                    Toast.makeText(getActivity(), R.string.fragment_myMemories_fillRequired, Toast.LENGTH_SHORT).show();
                }else {
                    // Auth id and hash are read fresh on each save and sent as request headers.
                    AUTH auth = (new com.cymetra.haj.android.Utils(requireContext())).getAuthParams();
                    JsonObject object = new JsonObject();
                    object.addProperty("title",mEdittextTitle.getText().toString());
                    // Location is always sent as the fixed value 1,1.
                    object.addProperty("latlong", "1,1");
                    object.addProperty("text",mEdittextDescription.getText().toString());
                    // With no pick, the current time is used and also kept in the field, so later
                    // saves reuse that same moment until a date is picked.
                    if (date == 0)
                        date = new DateTime().getMillis();
                    object.addProperty("date",date);
                    // The stored token goes in fk. When none is saved, the literal text null is
                    // sent.
                    object.addProperty("fk", sp.getString("token", "null"));
                    // Saving is locked before the running-request check, so if a post with this
                    // tag is still pending, the lock stays until that post's callback releases it.
                    canClick = false;
                    if (!postImagePath.equals("")) {
                        if (!AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                            waiting = utils.module_waitingDialog(getChildFragmentManager());
                            // The copy is made only after the running check passes, so each
                            // started upload has its own temp file, and both callbacks delete it.
                            File file = createTempFileForUpload();
                            AndroidNetworking.upload(Constants.getApiUrl(requireContext(), Constants.APIS.MAKE_NEW_POST))
                                    .addHeaders("id", auth.getId())
                                    .addHeaders("hash", auth.getHash())
                                    .addMultipartParameter(object)
                                    .addMultipartFile("photo", file)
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
                                                    // Only status 0 clears the text fields and notifies
                                                    // the host. Any other status leaves the text in
                                                    // place, but the photo is cleared either way. The
                                                    // answer may come after the user has left, so the
                                                    // toasts use the image view's context.
                                                    if (response.getInt("status") == 0) {
                                                        Toast.makeText(image.getContext(), "مطلب شما ثبت گردید، پس از بررسی منتشر می گردد", Toast.LENGTH_LONG).show();
                                                        mEdittextDescription.setText(null);
                                                        mEdittextTitle.setText(null);
                                                        myMemories.showAddedItem();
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
                                                // Any exception from dismiss is ignored, so a dialog
                                                // that can no longer be dismissed does not stop the
                                                // cleanup; the temp file is still deleted below.
                                                waiting.dismiss();
                                            } catch (Exception ignored) {
                                            }
                                            file.delete();
                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            Log.d("response", anError.toString());
                                            // A network or server error also clears the photo, so
                                            // the user must pick it again, but the typed text is
                                            // kept.
                                            Toast.makeText(image.getContext(), R.string.internalError, Toast.LENGTH_SHORT).show();
                                            canClick = true;
                                            postImagePath = "";
                                            image.setImageBitmap(null);
                                            remove.setVisibility(View.GONE);
                                            handlingNetworkResponse = false;
                                            try {
                                                waiting.dismiss();
                                            } catch (Exception ignored) {
                                            }
                                            file.delete();
                                        }
                                    });
                        } else {
                            // A post is already pending, so nothing is sent and the waiting dialog
                            // is replaced. Because the field now holds the new dialog, the pending
                            // request's callback dismisses this one.
                            Log.e("ttt", "running request");
                            try {
                                waiting.dismiss();
                            } catch (Exception ignored) {
                            }
                            waiting = utils.module_waitingDialog(getChildFragmentManager());
                        }
                    }else {
                        if (!AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                            waiting = utils.module_waitingDialog(getChildFragmentManager());
                            // Same request as the photo branch without the multipart file, so no
                            // temp copy is made or deleted.
                            AndroidNetworking.upload(Constants.getApiUrl(requireContext(), Constants.APIS.MAKE_NEW_POST))
                                    .addHeaders("id", auth.getId())
                                    .addHeaders("hash", auth.getHash())
                                    .addMultipartParameter(object)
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
                                                    // getInt throws JSONException when status is missing
                                                    // or not a number. That is logged, the text fields
                                                    // stay filled, and the reset below still runs.
                                                    if (response.getInt("status") == 0) {
                                                        Toast.makeText(image.getContext(), "مطلب شما ثبت گردید، پس از بررسی منتشر می گردد", Toast.LENGTH_LONG).show();
                                                        mEdittextDescription.setText(null);
                                                        mEdittextTitle.setText(null);
                                                        myMemories.showAddedItem();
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
                                            Toast.makeText(image.getContext(), R.string.internalError, Toast.LENGTH_SHORT).show();
                                            canClick = true;
                                            postImagePath = "";
                                            image.setImageBitmap(null);
                                            remove.setVisibility(View.GONE);
                                            handlingNetworkResponse = false;
                                            try {
                                                waiting.dismiss();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                        }else{
                            Log.e("ttt", "running request");
                            try {
                                waiting.dismiss();
                            } catch (Exception ignored) {
                            }
                            waiting = utils.module_waitingDialog(getChildFragmentManager());
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only a successful result from this fragment's picker that carries an intent is used. A
        // cancelled pick leaves any earlier photo in place.
        if (requestCode==SELECT_IMAGE && resultCode==Activity.RESULT_OK && null != data) {
            Uri selectedImageUri = data.getData();
            // The path is stored before the preview loads. If decoding the bitmap fails, the photo
            // is still sent on save, although it is not shown and the remove button stays hidden.
            postImagePath = ImageFilePath.getPath(getActivity(), data.getData());
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri);
                image.setImageBitmap(bitmap);
                remove.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        PersianDate persian = new PersianDate();
        // The picker's month is shifted by one before conversion, so picking the first month
        // passes month 1. The result's three elements are then used as year, month and day.
        int[] dates = persian.toGregorian(year,monthOfYear+1,dayOfMonth);
        // The time is fixed at 01:01 in the device's default time zone, so the stored value is
        // that moment's epoch milliseconds, not midnight.
        DateTime dt = new DateTime(dates[0], dates[1], dates[2], 1, 1);
        date = dt.getMillis();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case PERMISSION_CALLBACK_ADD_MEMORY:
                // Any denied entry clears the flag. The picker then opens only if the first
                // result, the single storage permission asked for in onClick, is granted. An empty
                // result, as when the request is interrupted, changes nothing.
                for (int i=0;i < grantResults.length; i++){
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        storagePermissionGranted=false;
                    }
                }
                if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    storagePermissionGranted = true;
                    utils.startImagePicker(this,SELECT_IMAGE);
                }
                break;
        }
    }
}
