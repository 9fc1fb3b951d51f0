package com.cymetra.haj.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.util.PermissionHelper;

/** Tells the user that the server ended the login; continuing clears the kick flag and starts over. */
public class KickMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kick_message);
        findViewById(R.id.button_next).setOnClickListener(v -> {
            PermissionHelper.setKickFlag(this, false);
            startActivity(new Intent(this, Activity_splashScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        });
    }
}
