/*
 * Screen that only shows the activity_receive_code layout and has no behaviour of its own.
 */
package com.cymetra.haj.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ReceiveCode extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_code);
    }
}
