/*
 * Displays the mobile verification layout; the activity itself adds no listeners, fields or logic
 * beyond setting that content view.
 */
package com.cymetra.haj.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetra.haj.android.R;

public class Activity_mobileVerification extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);


    }



}
