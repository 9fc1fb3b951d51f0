/*
 * Lets a user file a categorized feedback post, with an optional date and photo, and send it to
 * the server as a multipart request. onCreate fills two linked spinners from an ordered map of
 * category titles to string-array resources, and onClick validates the form, builds the body and
 * starts the upload. The picked photo path arrives through onActivityResult and the chosen date
 * through onDateSet; both are stored in fields that the submit step reads. The response callbacks
 * clear the photo state and dismiss the waiting dialog, and a tag check stops a second upload from
 * starting while one is running.
 */
package com.cymetra.haj.android.activities;

import android.Manifest;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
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

public class Activity_criticism extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
   /**
    * Request code handed to the permission helper when storage access is missing.
    */
   static final int PERMISSION_CALLBACK_ADD_MEMORY = 100;
   /**
    * Request code for the image picker; onActivityResult only accepts results carrying it.
    */
   private static final int SELECT_IMAGE = 12;
   /**
    * A LinkedHashMap keeps insertion order, so the keys listed in the first spinner line up by
    * position with the arrays loaded into the second.
    */
   LinkedHashMap<String, List<String>> items = new LinkedHashMap<>();
   EditText vTitle, vDescription;
   ImageButton backButton, remove;
   Button vSubmit;
   RadioGroup radioGroup;
   Spinner vFirstTitle, vSecondTitle;
   SharedPreferences sp;
   Utils utils;
   ImageView image;
   RelativeLayout mContainerAddDate, mContainerAddPhoto;
   int permissionPhoneStorage;
   /**
    * Post date in epoch milliseconds; 0 means no date was picked, and the submit step then uses
    * the current time.
    */
   long date;
   /**
    * Filesystem path of the picked photo; the empty string means no photo and selects the upload
    * without a file part.
    */
   String postImagePath = "";
   /**
    * Set while a response is processed and cleared afterwards, so a response arriving during that
    * processing skips the status check.
    */
   boolean handlingNetworkResponse = false;
   /**
    * Tag set on each upload and queried with isRequestRunning to tell whether an earlier submit is
    * still in flight.
    */
   String REQUEST_TAG = "postNewMemory";
   /**
    * Waiting dialog shown during an upload; replaced on each submit and dismissed by the
    * callbacks.
    */
   Module_dialogWaiting waiting;
   boolean storagePermissionGranted = false;
   boolean canClick = true;

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Utils lUtils= new Utils(this);
      lUtils.setContentViewWithNavigation(this, R.layout.activity_criticism, new NavigationDrawer_bodyClickListener(this, this),
            new NavigationDrawer_headerClickListener(this), R.layout.navigation_header, Gravity.RIGHT, R.id.imagebutton_navigation, R.raw.navigation);
      utils = new Utils(this);
      sp = getSharedPreferences("user", Context.MODE_PRIVATE);
      // The first entry is a placeholder backed by R.array.empty; validation rejects a submit
      // while the first spinner stays at position 0.
      items.put("انتخاب کنید", Arrays.asList(getResources().getStringArray(R.array.empty)));
      items.put("تغذیه و تدارکات", Arrays.asList(getResources().getStringArray(R.array.nutrition)));
      items.put("مدیر و عوامل مجموعه", Arrays.asList(getResources().getStringArray(R.array.collectionManagers)));
      items.put("مدیر و عوامل کاروان", Arrays.asList(getResources().getStringArray(R.array.caravanManagers)));
      items.put("مسکن", Arrays.asList(getResources().getStringArray(R.array.housing)));
      items.put("بهداشت و درمان", Arrays.asList(getResources().getStringArray(R.array.healthcare)));
      items.put("نقل", Arrays.asList(getResources().getStringArray(R.array.transportation)));


      image = findViewById(R.id.imageview_temp);
      remove = findViewById(R.id.imagebutton_remove);
      remove.setOnClickListener(this);
      mContainerAddDate = findViewById(R.id.containerR_addDate);
      mContainerAddDate.setOnClickListener(this);
      mContainerAddPhoto = findViewById(R.id.containerL_addPhoto);
      mContainerAddPhoto.setOnClickListener(this);

      radioGroup = findViewById(R.id.radiogroup);
      backButton = findViewById(R.id.imagebutton_back);
      vSubmit = findViewById(R.id.button_save);
      vSubmit.setOnClickListener(this);
      vTitle = findViewById(R.id.edittext_title);
      vDescription = findViewById(R.id.edittext_description);

      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            finish();
         }
      });

      vFirstTitle = findViewById(R.id.mainTitle);
      vSecondTitle = findViewById(R.id.secondTitle);
      // Titles are copied from the key set in map order, so position n in the spinner is the nth
      // key put above.
      final List<String> titles = new ArrayList<>();
      titles.addAll(items.keySet());
      ArrayAdapter firstAdapter = new ArrayAdapter(this, R.layout.single_item_phone_verification, titles);
      vFirstTitle.setAdapter(firstAdapter);

      List<String> subs = new ArrayList<>();
      subs.addAll(items.keySet());
      // The second spinner starts with the placeholder's sub-items because the first spinner
      // starts at position 0.
      ArrayAdapter secondAdapter = new ArrayAdapter(this, R.layout.single_item_phone_verification, items.get(subs.get(0)));
      vSecondTitle.setAdapter(secondAdapter);

      vFirstTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            // Replaces the second spinner's whole adapter on every selection, so its items always
            // belong to the selected title; for example, picking position 1 loads the array put
            // under the second key, R.array.nutrition.
            ArrayAdapter secondAdapter = new ArrayAdapter(Activity_criticism.this, R.layout.single_item_phone_verification, items.get(titles.get(pos)));
            vSecondTitle.setAdapter(secondAdapter);
         }

         @Override
         public void onNothingSelected(AdapterView<?> adapterView) {

         }
      });


   }


   /**
    * Copies the picked photo byte for byte to tempFile.temp in the same directory and returns that
    * file for the multipart upload; the upload callbacks delete it afterwards.
    */
   private File createTempFileForUpload() {
      String destinationPath = new File(postImagePath).getParent() + "/tempFile.temp";
      InputStream in = null;
      OutputStream out = null;
      try {
         in = new FileInputStream(postImagePath);
         out = new FileOutputStream(destinationPath);
      } catch (FileNotFoundException e) {
         // Without a copy the absent file is returned, and its upload fails.
         e.printStackTrace();
         return new File(destinationPath);
      }
      byte[] buffer = new byte[1024];
      int read;
      try {
         // read returns -1 at end of stream, which ends the loop; a 2500-byte file is copied in
         // chunks of 1024, 1024 and 452 bytes.
         while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
         }
         in.close();
         out.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return new File(destinationPath);
   }

   @Override
   protected void attachBaseContext(Context newBase) {
      super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.button_save:
            // All four checks must pass: a non-empty title and description, a real first category
            // rather than the placeholder at position 0, and a checked radio button
            // (getCheckedRadioButtonId returns -1 when none is checked).
            if (vTitle.getText().toString().isEmpty() || vDescription.getText().toString().isEmpty()
                  || vFirstTitle.getSelectedItemPosition() == 0 || radioGroup.getCheckedRadioButtonId() == -1)
               Toast.makeText(this, "لطفا تمامی فیلد ها را پر کنید", Toast.LENGTH_SHORT).show();
            else {
               // The id and hash from the stored auth parameters are sent as request headers on
               // both upload paths.
               final AUTH authParams = new com.cymetra.haj.android.Utils(this).getAuthParams();
               final JsonObject body = new JsonObject();
               body.addProperty("title", vTitle.getText().toString());
               // Location is always sent as the fixed pair "1,1".
               body.addProperty("latlong", "1,1");
               body.addProperty("st1", vFirstTitle.getSelectedItem().toString());
               body.addProperty("st2", vSecondTitle.getSelectedItem().toString());
               // The checked button's label becomes post_type and also fills the thank-you message
               // in the success toast.
               final RadioButton radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
               body.addProperty("post_type", radioButton.getText().toString());
               body.addProperty("text", vDescription.getText().toString());
               // With no picked date, the post is stamped with the current time at submit; the
               // field then keeps that value for later submits from this screen.
               if (date == 0)
                  date = new DateTime().getMillis();
               body.addProperty("date", date);
               canClick = false;

               // A non-empty path selects the upload that carries a photo part; otherwise the
               // branch below sends only the form fields.
               if (!postImagePath.equals("")) {
                  // If an upload with the same tag is still running, no new request is sent; the
                  // old dialog is dismissed and a fresh one is shown in its place.
                  if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                     Log.e("ttt", "running request");
                     try {
                        waiting.dismiss();
                     } catch (Exception e) {
                     }
                     waiting = utils.module_waitingDialog(getSupportFragmentManager());
                  } else {
                     waiting = utils.module_waitingDialog(getSupportFragmentManager());
                     // The copy is made before the request is built, so the file part points at
                     // tempFile.temp rather than at the picked file.
                     final File tempImage = createTempFileForUpload();
                     AndroidNetworking.upload(Constants.getApiUrl(this, Constants.APIS.MAKE_NEW_POST))
                           .addHeaders("id", authParams.getId())
                           .addHeaders("hash", authParams.getHash())
                           .addMultipartParameter(body)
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
                                       // Status 0 is the only success case, showing the thank-you
                                       // toast and closing the screen. Any other status, or a
                                       // missing status field caught as JSONException, leaves the
                                       // form text in place, while the photo is still cleared
                                       // below.
                                       if (response.getInt("status") == 0) {
                                          Toast.makeText(Activity_criticism.this, String.format("با تشکر %s شما ثبت گردید", radioButton.getText().toString()), Toast.LENGTH_LONG).show();
                                          finish();
                                       }
                                    } catch (JSONException e) {
                                       e.printStackTrace();
                                    }

                                    handlingNetworkResponse = false;
                                 }
                                 // Runs after every response whatever its status: the photo
                                 // selection and preview are reset so the next submit starts
                                 // without an image, and the dialog is closed.
                                 canClick = true;
                                 postImagePath = "";
                                 image.setImageBitmap(null);
                                 remove.setVisibility(View.GONE);
                                 try {
                                    // Exceptions from dismissing the dialog are ignored so the
                                    // rest of the cleanup still runs.
                                    waiting.dismiss();
                                 } catch (Exception e) {
                                 }
                                 // Removes the temporary copy once the server has answered; the
                                 // picked original is left in place.
                                 tempImage.delete();
                              }

                              @Override
                              public void onError(ANError error) {
                                 // On a network or server error, a generic error toast is shown
                                 // and the same reset as after a response runs, including deletion
                                 // of the temp file.
                                 Log.d("response", error.toString());
                                 Toast.makeText(Activity_criticism.this, getString(R.string.internalError), Toast.LENGTH_SHORT).show();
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
                  }
               } else {
                  //no selected image
                  if (AndroidNetworking.isRequestRunning(REQUEST_TAG)) {
                     Log.e("ttt", "running request");
                     try {
                        waiting.dismiss();
                     } catch (Exception e) {
                     }
                     waiting = utils.module_waitingDialog(getSupportFragmentManager());
                  } else {
                     waiting = utils.module_waitingDialog(getSupportFragmentManager());
                     // Same request as the photo branch but without addMultipartFile, so no temp
                     // copy is made and the callbacks have no file to delete.
                     AndroidNetworking.upload(Constants.getApiUrl(this, Constants.APIS.MAKE_NEW_POST))
                           .addHeaders("id", authParams.getId())
                           .addHeaders("hash", authParams.getHash())
                           .addMultipartParameter(body)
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
                                          Toast.makeText(Activity_criticism.this, String.format("با تشکر %s شما ثبت گردید", radioButton.getText().toString()), Toast.LENGTH_LONG).show();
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
                                 } catch (Exception e) {
                                 }
                              }

                              @Override
                              public void onError(ANError error) {
                                 Log.d("response", error.toString());
                                 Toast.makeText(Activity_criticism.this, getString(R.string.internalError), Toast.LENGTH_SHORT).show();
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
               }
            }
            break;
         case R.id.containerL_addPhoto:
            // Storage permission is checked at run time only from API 23 (M); on older versions
            // the picker opens straight away.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
               permissionPhoneStorage = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
               if (permissionPhoneStorage != PackageManager.PERMISSION_GRANTED) {
                  List<String> aPERMISSIONS = new ArrayList<>();
                  aPERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                  // When the permission is missing, only the request is made, with
                  // PERMISSION_CALLBACK_ADD_MEMORY; the picker is not started in this branch.
                  utils.askForPermissions(aPERMISSIONS, this, PERMISSION_CALLBACK_ADD_MEMORY);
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
            // The date dialog opens on today's Persian calendar date and reports the choice to
            // onDateSet on this activity.
            PersianCalendar persianCalendar = new PersianCalendar();
            com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog datePickerDialog =
                  com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog
                        .newInstance(this, persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
            datePickerDialog.show(getFragmentManager(), getString(R.string.date));
            break;
         case R.id.imagebutton_remove:
            // Clearing the path makes the next submit take the no-photo branch.
            image.setImageBitmap(null);
            postImagePath = "";
            remove.setVisibility(View.GONE);
            break;
         default:
            break;
      }
   }

   @Override
   public void onDateSet(com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
      PersianDate pDate = new PersianDate();
      // The picker's month is zero-based, so 1 is added before conversion; the result array holds
      // the Gregorian year, month and day in that order.
      int[] dateArray = pDate.toGregorian(year, monthOfYear + 1, dayOfMonth);

      // The time of day is fixed at 01:01 in the device's default time zone. The result overwrites
      // any earlier choice or current-time fallback.
      date = new DateTime(dateArray[0], dateArray[1], dateArray[2], 1, 1).getMillis();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent i) {
      super.onActivityResult(requestCode, resultCode, i);

      // Only a successful picker result carrying data is handled; a cancel leaves the previous
      // photo state as it was.
      if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK && null != i) {
         Uri uri = i.getData();
         // The path is stored before the bitmap is decoded. If decoding throws an IOException, no
         // preview is shown, but the photo is still uploaded on submit.
         postImagePath = ImageFilePath.getPath(this, i.getData());
         try {
            // Selected image
            Bitmap bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            image.setImageBitmap(bm);
            remove.setVisibility(View.VISIBLE);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }
}
