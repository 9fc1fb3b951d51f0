/*
 * Lets a user report a lost item. The user picks a category and a subcategory from two linked
 * spinners, types the place and a description, optionally picks a photo and a date, and submits it
 * as a new post to the server API. onActivityCreated fills the category map and the spinners, and
 * onClick dispatches the form's buttons. onDateSet and onActivityResult store the picked date and
 * image path in fields that the submit branch later reads. Submission sends a tagged multipart
 * request with auth headers, attaching the photo only when one was picked. Both response callbacks
 * reset the photo state and dismiss the waiting dialog.
 */
package com.cymetra.haj.android.fragments;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.cymetra.haj.android.activities.MainActivity;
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

/**
 * Serves as the click listener for the save, remove, add-photo and add-date views, and as the date
 * picker's callback.
 */
public class Fragment_lost extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener{
    Spinner vFirstTitle , vSecondTitle;
    EditText vPlace , vDescription;
    Button vSubmit;
    /**
     * Maps each category label to its subcategory list. Insertion order matters because spinner
     * positions are matched to keys by index, and the first key is a placeholder that submit
     * rejects.
     */
    LinkedHashMap<String , List<String>> items = new LinkedHashMap<>();
    SharedPreferences sp;
    ImageView image;
    ImageButton remove;
    boolean canClick = true;
    RelativeLayout mContainerAddDate , mContainerAddLocation , mContainerAddPhoto;
    static final int PERMISSION_CALLBACK_ADD_MEMORY = 100;
    boolean storagePermissionGranted = false;
    /**
     * Request code passed to the image picker and checked again in onActivityResult.
     */
    private static final int SELECT_IMAGE = 12;
    /**
     * File path of the picked image; an empty string means no photo, which selects the upload
     * branch without a file part.
     */
    String postImagePath = "";
    /**
     * Tag set on every upload request, used to detect an upload already in flight before sending
     * another.
     */
    String REQUEST_TAG = "postNewMemory";
    /**
     * Set while a response is being processed, so a second onResponse arriving meanwhile skips the
     * status handling.
     */
    boolean handlingNetworkResponse = false;
    Module_dialogWaiting waiting;
    Utils utils;
    /**
     * Milliseconds of the picked day; 0, the field default, means no date was picked, and submit
     * then uses the current time.
     */
    long date;

    int permissionPhoneStorage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lost, container, false);

        vSubmit = view.findViewById(R.id.button_save);
        vSubmit.setOnClickListener(this);
        vPlace = view.findViewById(R.id.edittext_place);
        vDescription = view.findViewById(R.id.edittext_description);
        vFirstTitle = view.findViewById(R.id.mainTitle);
        vSecondTitle = view.findViewById(R.id.secondTitle);
        image = view.findViewById(R.id.imageview_temp);
        remove = view.findViewById(R.id.imagebutton_remove);
        remove.setOnClickListener(this);
        mContainerAddDate = view.findViewById(R.id.containerR_addDate);
        mContainerAddDate.setOnClickListener(this);
        mContainerAddPhoto = view.findViewById(R.id.containerL_addPhoto);
        mContainerAddPhoto.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        utils = new Utils(requireContext());
        sp = requireActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

        // Position 0 of the first spinner is this placeholder entry backed by R.array.empty, which
        // the submit check treats as "nothing chosen".
        items.put("انتخاب کنید", Arrays.asList(getResources().getStringArray(R.array.empty)));
        items.put("تصویری", Arrays.asList(getResources().getStringArray(R.array.tasviri)));
        items.put("تجهیزات دیجیتال", Arrays.asList(getResources().getStringArray(R.array.digitali)));
        items.put("وسایل ارتباطی", Arrays.asList(getResources().getStringArray(R.array.ertebati)));
        items.put("وجه نقد", Arrays.asList(getResources().getStringArray(R.array.pool)));
        items.put("مدارک", Arrays.asList(getResources().getStringArray(R.array.madarek)));
        items.put("زیورآلات", Arrays.asList(getResources().getStringArray(R.array.zivaralat)));
        items.put("لوازم شخصی", Arrays.asList(getResources().getStringArray(R.array.shakhsi)));
        items.put("تجهیزات برقی", Arrays.asList(getResources().getStringArray(R.array.barghi)));

        // initial adapter
        ArrayList<String> titles = new ArrayList<>();
        titles.addAll(items.keySet());
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(requireContext(),
                R.layout.single_item_phone_verification,
                titles);
        vFirstTitle.setAdapter(adapter1);

        ArrayList<String> secondTitles = new ArrayList<>();
        // A second copy of the keys, captured by the listener below to turn a selected position
        // back into its map key.
        secondTitles.addAll(items.keySet());

        // Before any selection, the second spinner shows the list under the first key, the
        // placeholder.
        ArrayAdapter<String> secondAdapter = new ArrayAdapter<>(requireContext(),
                R.layout.single_item_phone_verification,
                items.get(secondTitles.get(0)));
        vSecondTitle.setAdapter(secondAdapter);

        vFirstTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each category selection replaces the second spinner's adapter with that
                // category's list; for example, choosing position 2 shows the list stored under
                // the third key.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                        R.layout.single_item_phone_verification,
                        items.get(secondTitles.get(position)));
                vSecondTitle.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Copies the picked image 1024 bytes at a time into tempFile.temp in the same folder and
     * returns that file for the multipart upload. Exceptions are only printed, and the File for
     * the new path is returned either way.
     */
    private File createTempFileForUpload() {
        String newPath = (new File(postImagePath)).getParent() + "/tempFile.temp";

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(postImagePath);
            out = new FileOutputStream(newPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            in.close();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new File(newPath);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_save:{
                // Submit needs a place, a description and a real category (position 0 is the
                // placeholder); the subcategory is not checked here.
                if (vPlace.getText().toString().isEmpty() ||
                        vDescription.getText().toString().isEmpty() ||
                        vFirstTitle.getSelectedItemPosition() == 0 ){
                    Toast.makeText(requireContext(), "لطفا تمامی فیلد ها را پر کنید", Toast.LENGTH_SHORT).show();
                } else {
                    // Name, pg and contact details come from the "user" preferences with empty
                    // defaults and are formatted into the post text together with the form values.
                    String fullName = sp.getString("name", "");
                    String pg = sp.getString("pg", "");
                    String contactInfo = sp.getString("managerName", "") + " " + sp.getString("managerNumber", "");
                    AUTH auth = new com.cymetra.haj.android.Utils(requireContext()).getAuthParams();
                    JsonObject params = new JsonObject();
                    params.addProperty("title" , getString(R.string.hashtagLostTitle) + " : " + vSecondTitle.getSelectedItem().toString());
                    // Every post carries this fixed location value.
                    params.addProperty("latlong" , "1,1");
                    params.addProperty("st1" , vFirstTitle.getSelectedItem().toString() );
                    params.addProperty("st2" , vSecondTitle.getSelectedItem().toString() );
                    params.addProperty("post_type" , "شی گمشده");
                    params.addProperty("text" , String.format(getString(R.string.hashtagLostDescription),
                            vFirstTitle.getSelectedItem().toString() ,
                            vSecondTitle.getSelectedItem().toString() ,
                            vDescription.getText().toString() ,
                            vPlace.getText().toString() ,
                            fullName ,
                            pg ,
                            contactInfo));
                    // For example, if no date was picked the request carries the current time in
                    // milliseconds, and that value then stays in the field for later submits.
                    if (date == 0) {
                        date = new DateTime().getMillis();
                    }
                    params.addProperty("date" , date);

                    canClick = false;

                    // Photo branch: it differs from the text-only branch below only by the
                    // attached file part and by deleting the temporary copy in both callbacks.
                    if (!postImagePath.equals("")) {
                        // While a request with this tag is still running, no second request is
                        // sent; the waiting dialog is closed and reopened, and the method returns.
                        if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                            Log.e("ttt", "running request");
                            try {
                                waiting.dismiss();
                            }catch (Exception ignored){}
                            waiting = utils.module_waitingDialog(getChildFragmentManager());
                            return;
                        }
                        waiting = utils.module_waitingDialog(getChildFragmentManager());
                        // The upload sends a copy made beside the picked image, not the picked
                        // file itself, and the callbacks delete only that copy.
                        File tempFile = createTempFileForUpload();

                        AndroidNetworking.upload(Constants.getApiUrl(requireContext(), Constants.APIS.MAKE_NEW_POST))
                                .addHeaders("id", auth.getId())
                                .addHeaders("hash", auth.getHash())
                                .addMultipartParameter(params)
                                .addMultipartFile("photo", tempFile)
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
                                                // Only status 0 counts as success: the user is told,
                                                // the text fields are cleared and MainActivity goes
                                                // home. Any other status falls through to the shared
                                                // reset below.
                                                if (response.getInt("status") == 0) {
                                                    Toast.makeText(image.getContext(), "مطلب شما ثبت گردید، پس از بررسی منتشر می گردد", Toast.LENGTH_LONG).show();
                                                    vDescription.setText(null);
                                                    vPlace.setText(null);
                                                    ((MainActivity) requireActivity()).goHome();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            handlingNetworkResponse = false;
                                        }

                                        // This reset runs for every response whatever the status,
                                        // so the picked photo is cleared even when the post was
                                        // not accepted.
                                        canClick = true;
                                        postImagePath = "";
                                        image.setImageBitmap(null);
                                        remove.setVisibility(View.GONE);
                                        try {
                                            waiting.dismiss();
                                        } catch (Exception ignored){}
                                        tempFile.delete();
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        // Network or server errors show an error toast and run the
                                        // same reset, also clearing handlingNetworkResponse.
                                        Log.d("response", anError.toString());
                                        Toast.makeText(image.getContext(), R.string.internalError, Toast.LENGTH_SHORT).show();
                                        canClick = true;
                                        postImagePath = "";
                                        image.setImageBitmap(null);
                                        remove.setVisibility(View.GONE);
                                        handlingNetworkResponse = false;
                                        try {
                                            waiting.dismiss();
                                        } catch (Exception ignored){}
                                        tempFile.delete();
                                    }
                                });
                    } else {
                        // Text-only branch: the same running-request guard and the same callbacks,
                        // but with no file part and no temporary file to delete.
                        if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                            Log.e("ttt", "running request");
                            try {
                                waiting.dismiss();
                            }catch (Exception ignored){}
                            waiting = utils.module_waitingDialog(getChildFragmentManager());
                            return;
                        }
                        waiting = utils.module_waitingDialog(getChildFragmentManager());

                        AndroidNetworking.upload(Constants.getApiUrl(requireContext(), Constants.APIS.MAKE_NEW_POST))
                                .addHeaders("id", auth.getId())
                                .addHeaders("hash", auth.getHash())
                                .addMultipartParameter(params)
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
                                                    Toast.makeText(image.getContext(), "مطلب شما ثبت گردید، پس از بررسی منتشر می گردد", Toast.LENGTH_LONG).show();
                                                    vDescription.setText(null);
                                                    vPlace.setText(null);
                                                    ((MainActivity) requireActivity()).goHome();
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
                                        } catch (Exception ignored){}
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
                                        } catch (Exception ignored){}
                                    }
                                });
                    }
                }

                break;
            }
            // Clearing the path makes the next submit take the text-only branch.
            case R.id.imagebutton_remove: {
                image.setImageBitmap(null);
                postImagePath = "";
                remove.setVisibility(View.GONE);
            }
            break;
            case R.id.containerL_addPhoto:{
                // Below Android M, storage permission is granted at install, so the picker opens
                // directly. On M and above, a missing permission triggers only the permission
                // request with code 100, and the picker does not open on this tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    permissionPhoneStorage = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionPhoneStorage != PackageManager.PERMISSION_GRANTED)
                    {
                        List<String> ss = new ArrayList<>();
                        ss.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        utils.askForPermissions(ss , getActivity() , PERMISSION_CALLBACK_ADD_MEMORY);
                    }else {
                        storagePermissionGranted = true;
                        utils.startImagePicker(Fragment_lost.this , SELECT_IMAGE);
                    }
                }else {
                    storagePermissionGranted = true;
                    utils.startImagePicker(Fragment_lost.this , SELECT_IMAGE);
                }
                break;
            }

            case R.id.containerR_addDate:{
                // The dialog opens on today's Persian date, and the chosen date comes back to
                // onDateSet on this fragment.
                PersianCalendar calendar = new PersianCalendar();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        this,
                        calendar.getPersianYear(),
                        calendar.getPersianMonth(),
                        calendar.getPersianDay()
                );
                datePickerDialog.show(getActivity().getFragmentManager(), getString(R.string.date));
                break;
            }

        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        PersianDate persianDate = new PersianDate();
        //first param is year,second month,third day
        int[] gregorianDate = persianDate.toGregorian(year , monthOfYear + 1 , dayOfMonth);
        // The returned array holds year, month and day, and the stored instant is 01:01 of that
        // day in the default time zone.
        DateTime dateTime = new DateTime(gregorianDate[0], gregorianDate[1], gregorianDate[2] , 1, 1);

        date = dateTime.getMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results with RESULT_OK and non-null data are handled; a cancelled pick
        // leaves the earlier photo state as it was.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            if (null != data) { // checking empty selection
                Uri uri = data.getData();
                // The path is resolved from the URI for the later file copy, while the preview is
                // decoded straight from the URI. If decoding fails, the path is still set but the
                // remove button stays hidden.
                postImagePath = ImageFilePath.getPath(getActivity(), data.getData());
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    image.setImageBitmap(bitmap);
                    remove.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
