/*
 * Entry screen with one button that opens Activity_zaerEntry. Its base context is wrapped with
 * Calligraphy, so the fonts that library is configured with apply to the views inflated here.
 */
package com.cymetra.haj.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cymetra.haj.android.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_welcome2 extends AppCompatActivity implements View.OnClickListener{

    ConstraintLayout parent;
    Button vLoginAsZaer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome2);

        initViews();
        initClicks();
    }
    private void initViews() {
        parent = findViewById(R.id.parent);
        vLoginAsZaer = findViewById(R.id.button_loginAsZaer);
    }

    private void initClicks() {
        vLoginAsZaer.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the wrapper is in place before setContentView
        // inflates the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_loginAsZaer:
                // This screen is not finished, so Back from Activity_zaerEntry returns here.
                startActivity(new Intent(this, Activity_zaerEntry.class));
            default:
                break;
        }
    }
}
