/*
 * Shows the main page layout and nothing else; the activity holds no state and handles no input
 * itself.
 */
package com.cymetra.haj.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetra.haj.android.R;

public class Activity_mainpage extends AppCompatActivity {
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage);
    }


}
