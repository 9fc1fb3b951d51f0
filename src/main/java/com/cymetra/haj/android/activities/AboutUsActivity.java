/*
 * Shows a static about page inside a screen with the app's right-side navigation drawer. onCreate
 * builds the drawer layout, enables JavaScript in the WebView, wires the back button, then reads
 * an HTML file through the app's Utils and renders it as a string. attachBaseContext wraps the
 * base context for Calligraphy fonts before any of this runs.
 */
package com.cymetra.haj.android.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.telrovio.library.Utils;
import com.cymetra.haj.android.NavigationDrawer_bodyClickListener;
import com.cymetra.haj.android.NavigationDrawer_headerClickListener;
import com.cymetra.haj.android.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener {
   ImageButton vBack;
   WebView webView;
   Utils lUtils;
   com.cymetra.haj.android.Utils utils;

   @SuppressLint("SetJavaScriptEnabled")
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_about_us);

      lUtils = new Utils(this);
      utils = new com.cymetra.haj.android.Utils(this);
      // Installs the layout together with a navigation drawer that opens from the right edge,
      // using the given header layout, toggle button id and raw resource; the views below are
      // looked up after this call.
      lUtils.setContentViewWithNavigation(this, R.layout.activity_about_us, new NavigationDrawer_bodyClickListener(this, this),
            new NavigationDrawer_headerClickListener(this), R.layout.navigation_header, Gravity.RIGHT, R.id.imagebutton_navigation, R.raw.navigation);

      webView = findViewById(R.id.webview);

      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);

      vBack = findViewById(R.id.imagebutton_back);
      vBack.setOnClickListener(this);

      //load html file
      String htmlContent=utils.readFileContent("htmlAbout.html");
      // The HTML is passed as a string with a null base URL, so relative references inside it have
      // no site to resolve against.
      webView.loadDataWithBaseURL(null,htmlContent,"text/html","utf-8",null);
   }

   @Override
   protected void attachBaseContext(Context newBase) {
      super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
   }

   @Override
   public void onClick(View v) {
      // The back button is the only view registered with this listener, and it closes the screen.
      switch (v.getId()){
         case R.id.imagebutton_back:
            finish();
            break;
      }
   }
}
