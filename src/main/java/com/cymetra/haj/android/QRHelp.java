/*
 * Screen that registers a user by scanning a code. Its button opens CodeScanner for a result. When
 * the scan returns an id, the background SearchPerson task looks that id up in the local database,
 * saves the match as the signed user and closes the screen with RESULT_OK and status true. If the
 * scan returns no id but status true, that result is passed straight on. If no person is found, a
 * toast is shown and the screen stays open.
 */
package com.cymetra.haj.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetra.haj.android.activities.CodeScanner;
import com.cymetra.haj.android.database.PersonInfo;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.util;
import com.cymetra.haj.android.util.ActionHelper;

public class QRHelp extends AppCompatActivity {

    Button getQRbtn;
    /**
     * Request code sent to CodeScanner and checked in onActivityResult.
     */
    public static final int CAMERA_REQUEST = 1;
    /**
     * Kept so SearchPerson can show the toast and toggle the loading view on this screen.
     */
    Activity activity;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or one with no extras does nothing, and the loading view is not shown.
        if(resultCode == RESULT_OK && data != null && data.getExtras() != null){
            if(requestCode == CAMERA_REQUEST){
                // Shown here and hidden in SearchPerson.onPostExecute once the lookup ends.
                ActionHelper.showLoading(activity, R.id.loading, new int[]{R.id.getRegisterCode});
                if(data.getExtras().getString("id") != null){
                    SearchPerson sp = new SearchPerson();
                    sp.execute(data.getExtras().getString("id"));
                }else if(data.getExtras().getBoolean("status")){
                    Intent intent = new Intent();
                    intent.putExtra("status", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrhelp);
        activity = this;
        getQRbtn = findViewById(R.id.getRegisterCode);
        getQRbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent qrHelp = new Intent(getBaseContext(), CodeScanner.class);
                qrHelp.putExtra("register",true);
                startActivityForResult(qrHelp, CAMERA_REQUEST);
            }
        });
    }


    /**
     * Runs the database lookup and insert off the UI thread.
     */
    private class SearchPerson extends AsyncTask<String,Void,PersonInfo> {



        @Override
        protected PersonInfo doInBackground(String... params) {
            if(params.length > 0){
                String mcode = params[0];
                if(mcode != null && !mcode.isEmpty()){
                    util uHelper = new util(getBaseContext());
                    SchemaHelper dbHelper = new SchemaHelper(getBaseContext());

                    // getPerson is keyed by the scanned text. No match returns null, which
                    // onPostExecute reports with a toast.
                    PersonInfo info = dbHelper.getPerson(mcode);
                    if(info != null){
                        // The scanned person becomes the signed user, as PIDHelp does for a typed number.
                        dbHelper.insertSignedUser(dbHelper.personInfoToSignedUser(info, null));
                        return info;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(PersonInfo pInfo) {
            super.onPostExecute(pInfo);
            // Hidden before either outcome, so the button works again when no match is found.
            ActionHelper.hideLoading(activity, R.id.loading, new int[]{R.id.getRegisterCode});
            if(pInfo == null){
                Toast.makeText(activity, "زائری پیدا نشد", Toast.LENGTH_LONG).show();
            } else {
                setResult(RESULT_OK, new Intent().putExtra("status", true));
                finish();
            }
        }
    }


}
