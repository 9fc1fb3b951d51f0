/*
 * Shows the food schedule page from the server inside a WebView, under a toolbar with a fixed
 * title. onCreate configures the WebView, clears its cache, starts the load and shows a loading
 * indicator that the WebViewClient hides when the page finishes. Any exception during this setup
 * is logged and closes the screen.
 */
package com.cymetra.haj.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cymetra.haj.android.Constants;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.util.ActionHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_food extends AppCompatActivity implements View.OnClickListener {

    DrawerLayout drawerLayout;
    ImageButton navigation;
    String token, phone, name;
    ImageButton back;
    TextView pageTitle;
    Context context;
    Activity activity;
    SharedPreferences sp;

    Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = Activity_food.this;
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        utils = new Utils(context);
        //set xml
        setContentView(R.layout.activity_online_support);
        activity = this;
        //define view
        back = findViewById(R.id.imageButton_back);
        back.setOnClickListener(this);

        pageTitle = findViewById(R.id.textview_pageTitle);
        Toolbar toolbar = findViewById(R.id.navigation_action);
        // The toolbar's own title is emptied so only the pageTitle TextView shows text.
        toolbar.setTitle("");
        pageTitle.setText("برنامه غذایی");
        setSupportActionBar(toolbar);

        try {
            WebView mwebview = findViewById(R.id.SupportWebView);
            mwebview.getSettings().setJavaScriptEnabled(true);
            mwebview.getSettings().setAllowContentAccess(true);
            mwebview.getSettings().setAllowFileAccess(true);
            mwebview.getSettings().setDomStorageEnabled(true);
            mwebview.getSettings().setLoadsImagesAutomatically(true);
            mwebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mwebview.getSettings().setSupportZoom(false);
            // clearCache(true) also drops cached files on disk, so each opening fetches the page
            // again from the food web URL in Constants.
            mwebview.clearCache(true);
            mwebview.loadUrl(Constants.getWebUrl(this, Constants.APIS.FOOD));
            // The indicator is shown after the load starts, and only onPageFinished hides it.
            ActionHelper.showLoading(activity, R.id.loading, null);
            mwebview.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Deferring to super keeps the default behaviour, which lets the WebView
                    // itself load the clicked URL.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    ActionHelper.hideLoading(activity, R.id.loading, null);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_back:
                finish();
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for Calligraphy so the screen's text uses the configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
