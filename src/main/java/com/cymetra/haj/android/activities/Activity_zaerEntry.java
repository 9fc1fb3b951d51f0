/*
 * Offers two ways in: a credentials screen, or a QR scanner that opens only after the camera
 * permission is granted. The QR button runs a TedPermission check that reports to a listener built
 * once in onCreate. Its granted callback starts CodeScanner with the boolean extra "register" set
 * to true. The base context is wrapped with Calligraphy, as on the previous screen.
 */
package com.cymetra.haj.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.cymetra.haj.android.R;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_zaerEntry extends AppCompatActivity implements View.OnClickListener{

    Button vLoginCredential, vloginQrCode;
    PermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zaer_entry);

        initViews();
        initClicks();

        // Built in onCreate before any click can happen, then reused by every permission check
        // triggered from the QR button.
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent=new Intent(Activity_zaerEntry.this, CodeScanner.class);
                // CodeScanner receives "register" = true on this path.
                intent.putExtra("register",true);
                startActivity(intent);
            }

            // Denial does nothing here; the user stays on this screen, and TedPermission is given
            // R.string.whyPermission as its denied message.
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {

            }
        };
    }

    private void initViews() {
        vLoginCredential = findViewById(R.id.button_loginWithCredentials);
        vloginQrCode = findViewById(R.id.button_loginWithQrCode);
    }

    private void initClicks() {
        vLoginCredential.setOnClickListener(this);
        vloginQrCode.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_loginWithCredentials:
                startActivity(new Intent(this, Activity_zaerCredentials.class));
                // The credentials path finishes this screen, so Back from Activity_zaerCredentials
                // skips it. The QR path does not finish, so Back from CodeScanner returns here.
                finish();
                break;
            case R.id.button_loginWithQrCode:
                // Camera permission is checked on every QR click. CodeScanner opens only once the
                // permission is granted.
                TedPermission.with(this)
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage(R.string.whyPermission)
                        .setPermissions(Manifest.permission.CAMERA)
                        .check();
                break;
            default:
                break;
        }
    }
}
