/*
 * Offers two login routes, QRHelp and PIDHelp, each started as a child activity with request code
 * 1. When either one returns RESULT_OK with a true "status" extra, this screen finishes. Any other
 * result leaves it open so the user can pick again.
 */
package com.cymetra.haj.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class LoginOptions extends AppCompatActivity {


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both buttons use request code 1, so this check does not tell which route completed.
        if(resultCode == RESULT_OK)
        {
            if(data != null && data.getExtras() != null)
            {
                if(requestCode == 1)
                {
                    // A missing "status" extra reads as false and keeps this screen open.
                    boolean status = data.getExtras().getBoolean("status");
                    if(status)
                        finish();
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_options);

        Button qrcodeActivity = findViewById(R.id.qrcode);
        Button pidActivity = findViewById(R.id.PID);

        qrcodeActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent qrcodeIntent = new Intent(getBaseContext(),QRHelp.class);
                startActivityForResult(qrcodeIntent,1);
            }

        });

        pidActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pidIntent = new Intent(getBaseContext(),PIDHelp.class);
                startActivityForResult(pidIntent,1);
            }
        });
    }
}
