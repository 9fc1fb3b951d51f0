/*
 * Lets the user report a found item and posts it to the server as a new post. Two spinners choose
 * a category and a sub-category: the first lists the keys of items, and picking one reloads the
 * second with that key's string array. Submit checks the form, builds a JSON object from the
 * spinners, text fields, profile values from the "user" preferences and a date (picked in a
 * Persian date dialog or the current time), and sends it as a multipart upload with id and hash
 * headers. A photo chosen through the image picker is copied to a temporary file and attached. A
 * shared request tag keeps a second upload from starting while one is running, and both response
 * paths reset the photo state and dismiss the waiting dialog.
 */
package com.cymetra.haj.android.fragments;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;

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

public class Fragment_found extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener
{
    ImageView image;
    EditText vPlace,vDescription;
    Spinner vFirstTitle,vSecondTitle;
    /**
     * Category name mapped to its sub-category list; the LinkedHashMap keeps insertion order, so
     * spinner positions match the key order used when the first spinner changes.
     */
    LinkedHashMap<String,List<String>> items=new LinkedHashMap<>();
    Button vSubmit;
    ImageButton remove;
    Utils utils;
    SharedPreferences sp;
    boolean canClick=true;
    boolean storagePermissionGranted =false;
    int permissionPhoneStorage;
    /**
     * Request code passed with the storage permission request.
     */
    static final int PERMISSION_CALLBACK_ADD_MEMORY =100;
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int SELECT_IMAGE =12;
    RelativeLayout mContainerAddDate,mContainerAddPhoto;
    /**
     * Chosen post time in epoch milliseconds; 0 means no date was picked, and submit then uses the
     * current time.
     */
    long date;
    /**
     * Absolute path of the chosen photo; the empty string means no photo, which selects the upload
     * branch without a file part.
     */
    String postImagePath ="";
    /**
     * Set while a success response is being handled and cleared afterward, so a nested response
     * call skips the status handling.
     */
    boolean handlingNetworkResponse=false;
    /**
     * Tag given to every upload, so AndroidNetworking.isRequestRunning can tell whether one is
     * still in flight.
     */
    String REQUEST_TAG="postNewMemory";
    /**
     * Waiting dialog shown during an upload; callbacks read this field when they run, so they
     * dismiss whichever dialog it holds at that moment.
     */
    Module_dialogWaiting waiting;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v= inflater.inflate(R.layout.fragment_found, container, false);
        vSubmit=v.findViewById(R.id.button_save);
        vSubmit.setOnClickListener(this);
        vPlace=v.findViewById(R.id.edittext_place);
        vDescription=v.findViewById(R.id.edittext_description);
        vFirstTitle=v.findViewById(R.id.mainTitle);
        vSecondTitle=v.findViewById(R.id.secondTitle);
        image=v.findViewById(R.id.imageview_temp);
        remove=v.findViewById(R.id.imagebutton_remove);
        remove.setOnClickListener(this);

        mContainerAddDate=v.findViewById(R.id.containerR_addDate);
        mContainerAddDate.setOnClickListener(this);

        mContainerAddPhoto=v.findViewById(R.id.containerL_addPhoto);
        mContainerAddPhoto.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        utils=new Utils(requireContext());
        sp=requireActivity().getSharedPreferences("user", Context.MODE_PRIVATE);


        // The first entry is the no-choice placeholder: submit rejects spinner position 0.
        items.put("انتخاب کنید", Arrays.asList(getResources().getStringArray(R.array.empty)));
        items.put("تصویری", Arrays.asList(getResources().getStringArray(R.array.tasviri)));
        items.put("تجهیزات دیجیتال", Arrays.asList(getResources().getStringArray(R.array.digitali)));
        items.put("وسایل ارتباطی", Arrays.asList(getResources().getStringArray(R.array.ertebati)));
        items.put("وجه نقد", Arrays.asList(getResources().getStringArray(R.array.pool)));
        items.put("مدارک", Arrays.asList(getResources().getStringArray(R.array.madarek)));
        items.put("زیورآلات", Arrays.asList(getResources().getStringArray(R.array.zivaralat)));
        items.put("لوازم شخصی", Arrays.asList(getResources().getStringArray(R.array.shakhsi)));
        items.put("تجهیزات برقی", Arrays.asList(getResources().getStringArray(R.array.barghi)));
        ArrayList<String> array=new ArrayList<String>();
        array.addAll(items.keySet());
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(requireContext(),R.layout.single_item_phone_verification, array);
        vFirstTitle.setAdapter(adapter1);

        ArrayList<String> array2=new ArrayList<String>();
        array2.addAll(items.keySet());
        // The second spinner starts with the list of the first key, the placeholder's array.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(requireContext(),R.layout.single_item_phone_verification, items.get(array2.get(0)));
        vSecondTitle.setAdapter(adapter2);
        vFirstTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // array was filled from the same keySet in the same order, so position n maps to
                // the n-th key; for example position 2 loads the list stored under the third key.
                ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(requireContext(),R.layout.single_item_phone_verification, items.get(array.get(position)));
                vSecondTitle.setAdapter(adapter0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Copies the chosen photo to "tempFile.temp" in the photo's own directory and returns that
     * file for upload. FileOutputStream truncates, so each call overwrites the previous copy. Read
     * errors during the copy are only logged, and the partly written file is still returned.
     */
    private File createTempFileForUpload()
    {
        String tempFileName="tempFile.temp";
        File pictureFile = new File(postImagePath);
        String path=pictureFile.getParent();
        String pathTemp=path+"/"+tempFileName;

        InputStream in = null;
        OutputStream out = null;
        try
        {

            in = new FileInputStream(postImagePath);
            out = new FileOutputStream(pathTemp);
        }
        catch (FileNotFoundException e)
        {
            // Without a copy the absent file is returned, and its upload fails.
            e.printStackTrace();
            return new File(pathTemp);
        }

        // Transfer bytes from in to out
        byte[] buffer = new byte[1024];
        int len;
        try
        {
            // read returns -1 at end of stream, which ends the loop; each pass writes just the len
            // bytes read, at most 1024.
            while ((len = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        File file=new File(pathTemp);
        return file;
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button_save:
                // Place and description must be non-empty and a real category chosen; the
                // sub-category is not checked.
                if (vPlace.getText().toString().isEmpty() || vDescription.getText().toString().isEmpty() || vFirstTitle.getSelectedItemPosition() == 0)
                {
                    Toast.makeText(requireContext(), "لطفا تمامی فیلد ها را پر کنید", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Profile values default to the empty string when absent, so a missing manager
                // name and number yield a single space.
                String name = sp.getString("name", "");
                String pg = sp.getString("pg", "");
                String manager = sp.getString("managerName", "") + " " + sp.getString("managerNumber", "");

                com.cymetra.haj.android.Utils utils1 = new com.cymetra.haj.android.Utils(requireContext());
                AUTH auth = utils1.getAuthParams();

                JsonObject jsonObject = new JsonObject();

                jsonObject.addProperty("title", getString(R.string.hashtagFoundTitle) + " : " + vSecondTitle.getSelectedItem().toString());
                // The location is sent as the fixed pair "1,1".
                jsonObject.addProperty("latlong", "1,1");
                jsonObject.addProperty("st1", vFirstTitle.getSelectedItem().toString());
                jsonObject.addProperty("st2", vSecondTitle.getSelectedItem().toString());
                jsonObject.addProperty("post_type", "شی پیداشده");
                // The format arguments go in this order: category, sub-category, description,
                // place, name, pg, manager.
                jsonObject.addProperty("text", String.format(getString(R.string.hashtagFoundDescription), vFirstTitle.getSelectedItem().toString(), vSecondTitle.getSelectedItem().toString(), vDescription.getText().toString(), vPlace.getText().toString(), name, pg, manager));

                // date is not reset after a post, so a later submission in the same fragment
                // reuses a date picked earlier.
                if (date == 0)
                {
                    date = new DateTime().getMillis();
                }
                jsonObject.addProperty("date", date);

                canClick = false;
                if(!postImagePath.equals(""))
                {
                    // An upload with this tag still in flight sends nothing and takes the else
                    // branch.
                    if(!AndroidNetworking.isRequestRunning(REQUEST_TAG))
                    {
                        // The dialog is shown before the request is built so it is in place before
                        // either callback can run.
                        waiting=utils.module_waitingDialog(getChildFragmentManager());
                        // Made before the request because the temp copy is what gets attached, and
                        // it is deleted in both callbacks.
                        final File tempImage=createTempFileForUpload();
                        AndroidNetworking.upload(Constants.getApiUrl(requireContext(),Constants.APIS.MAKE_NEW_POST))
                                .addHeaders("id", auth.getId())
                                .addHeaders("hash", auth.getHash())
                                .addMultipartParameter(jsonObject)
                                .addMultipartFile("photo",tempImage)
                                .setTag(REQUEST_TAG)
                                .setPriority(Priority.IMMEDIATE)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener()
                                {
                                    @Override
                                    public void onResponse(JSONObject response)
                                    {
                                        Log.e("response", response.toString());
                                        if (!handlingNetworkResponse)
                                        {
                                            handlingNetworkResponse = true;
                                            try
                                            {
                                                // Status 0 counts as accepted: the text fields are
                                                // cleared and the app returns home. Any other status
                                                // leaves the text in place. A missing status key
                                                // throws JSONException, which is only logged.
                                                if (response.getInt("status") == 0)
                                                {
                                                    Toast.makeText(image.getContext(), "مطلب شما ثبت گردید، پس از بررسی منتشر می گردد", Toast.LENGTH_LONG).show();
                                                    vDescription.setText(null);
                                                    vPlace.setText(null);
                                                    ((MainActivity)requireActivity()).goHome();
                                                }
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                            handlingNetworkResponse = false;
                                        }
                                        // Runs on every response, accepted or not, so the photo is
                                        // dropped and the form can be used again.
                                        canClick = true;
                                        postImagePath = "";
                                        image.setImageBitmap(null);
                                        remove.setVisibility(View.GONE);
                                        try
                                        {
                                            waiting.dismiss();
                                        }
                                        catch (Exception e)
                                        {
                                            //this may raise an exception if the activity will be closed before finishing the reponse of active threads
                                        }
                                        // The temp copy is removed once the server has answered.
                                        tempImage.delete();
                                    }

                                    @Override
                                    public void onError(ANError anError)
                                    {
                                        // On failure the form text is kept, but the photo and its
                                        // preview are dropped, so the user must pick it again
                                        // before resending.
                                        Log.d("response", anError.toString());
                                        Toast.makeText(image.getContext(), R.string.internalError, Toast.LENGTH_SHORT).show();
                                        canClick = true;
                                        postImagePath = "";
                                        image.setImageBitmap(null);
                                        remove.setVisibility(View.GONE);
                                        handlingNetworkResponse = false;
                                        try
                                        {
                                            waiting.dismiss();
                                        }
                                        catch (Exception e)
                                        {
                                            //this may raise an exception if the activity will be closed before finishing the response of active threads
                                        }
                                        // The temp copy is removed on failure too, so the next
                                        // submit makes a fresh one.
                                        tempImage.delete();
                                    }
                                });
                    }
                    else
                    {
                        // While an upload runs, the current dialog is swapped for a new one; the
                        // running request's callback reads the field and dismisses the
                        // replacement.
                        Log.e("ttt","running request");
                        try
                        {
                            waiting.dismiss();
                        }
                        catch (Exception e)
                        {
                            //this may raise an exception if the activity will be closed before finishing the response of active threads
                        }
                        waiting=utils.module_waitingDialog(getChildFragmentManager());
                    }
                }
                else
                {
                    // Same request as the photo branch, only without the file part, so there is no
                    // temp file to delete.
                    if(!AndroidNetworking.isRequestRunning(REQUEST_TAG))
                    {
                        waiting=utils.module_waitingDialog(getChildFragmentManager());
                        AndroidNetworking.upload(Constants.getApiUrl(requireContext(),Constants.APIS.MAKE_NEW_POST))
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
                                        // Same status handling as the photo branch: 0 clears the
                                        // text and goes home.
                                        if (!handlingNetworkResponse) {
                                            handlingNetworkResponse = true;
                                            try
                                            {
                                                if (response.getInt("status") == 0)
                                                {
                                                    Toast.makeText(image.getContext(), "مطلب شما ثبت گردید، پس از بررسی منتشر می گردد", Toast.LENGTH_LONG).show();
                                                    vDescription.setText(null);
                                                    vPlace.setText(null);
                                                    ((MainActivity)requireActivity()).goHome();
                                                }
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                            handlingNetworkResponse = false;
                                        }
                                        // As in the photo branch, these resets happen on every
                                        // response.
                                        canClick = true;
                                        postImagePath = "";
                                        image.setImageBitmap(null);
                                        remove.setVisibility(View.GONE);
                                        try
                                        {
                                            waiting.dismiss();
                                        }
                                        catch (Exception e)
                                        {
                                            //this may raise an exception if the activity will be closed before finishing the response of active threads
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        // Failure keeps the form text and clears the photo state,
                                        // matching the photo branch.
                                        Log.d("response", anError.toString());
                                        Toast.makeText(image.getContext(), R.string.internalError, Toast.LENGTH_SHORT).show();
                                        canClick = true;
                                        postImagePath = "";
                                        image.setImageBitmap(null);
                                        remove.setVisibility(View.GONE);
                                        handlingNetworkResponse = false;
                                        try
                                        {
                                            waiting.dismiss();
                                        }
                                        catch (Exception e)
                                        {
                                            //this may raise an exception if the activity will be closed before finishing the reponse of active threads
                                        }
                                    }
                                });
                    }
                    else
                    {
                        // Same dialog swap as the photo branch when an upload is already running.
                        Log.e("ttt", "running request");
                        try
                        {
                            waiting.dismiss();
                        }
                        catch (Exception e)
                        {
                            //this may raise an exception if the activity will be closed before finishing the response of active threads
                        }
                        waiting=utils.module_waitingDialog(getChildFragmentManager());
                    }
                }

                break;
            case R.id.containerL_addPhoto:
                // From API 23 storage access is a runtime permission; below that it is granted at
                // install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    permissionPhoneStorage = getActivity().checkSelfPermission(WRITE_EXTERNAL_STORAGE);
                    if (permissionPhoneStorage != PackageManager.PERMISSION_GRANTED)
                    {
                        List<String> permissionsNeeded = new ArrayList<String>();
                        permissionsNeeded.add(WRITE_EXTERNAL_STORAGE);
                        // When permission is missing, only the request is made; the picker is not
                        // opened in this branch.
                        utils.askForPermissions(permissionsNeeded, getActivity(),PERMISSION_CALLBACK_ADD_MEMORY);
                    }
                    else
                    {
                        storagePermissionGranted =true;
                        utils.startImagePicker(this,SELECT_IMAGE);
                    }
                }
                else
                {
                    storagePermissionGranted =true;
                    utils.startImagePicker(this,SELECT_IMAGE);
                }
                break;
            case R.id.containerR_addDate:
                // A new PersianCalendar holds the current date, so the dialog opens on today.
                PersianCalendar persianCalendar = new PersianCalendar();

                com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog datePickerDialog=com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog.newInstance(
                        this,
                        persianCalendar.getPersianYear(),
                        persianCalendar.getPersianMonth(),
                        persianCalendar.getPersianDay()
                );


                // Shown through the activity's framework FragmentManager, with the date string as
                // tag; the choice comes back in onDateSet.
                datePickerDialog.show(getActivity().getFragmentManager(), getString(R.string.date));
                break;
            case R.id.imagebutton_remove:
                // Clearing the path makes the next submit use the no-photo branch.
                image.setImageBitmap(null);
                postImagePath = "";
                remove.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDateSet(com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
    {
        Log.e("ttt", year+"/"+monthOfYear+"/"+dayOfMonth);

        PersianDate persianDate=new PersianDate();
        // The picker's month is zero-based, so 1 is added before converting: month index 0 becomes
        // Persian month 1. toGregorian returns year, month and day in that order.
        int[] ar = persianDate.toGregorian(year, monthOfYear+1, dayOfMonth);
        // The time of day is fixed at 01:01 in the default time zone, so every picked date maps to
        // that moment of its day.
        DateTime dt = new DateTime(ar[0],ar[1], ar[2], 1, 1);
        date=dt.getMillis();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without data leaves the earlier photo, if any, as it was.
        if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK && data!=null)
        {
            Uri path = data.getData();
            // The path is stored before the preview is decoded, so a failed decode still leaves
            // this photo attached to the next submit.
            postImagePath = ImageFilePath.getPath(getActivity(), data.getData());

            Bitmap bitmap= null;
            try
            {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), path);
                image.setImageBitmap(bitmap);
                // The remove button appears only once a preview was decoded and shown.
                remove.setVisibility(View.VISIBLE);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
