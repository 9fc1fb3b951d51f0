/*
 * Builds the screen through the library's setContentViewWithNavigation, using the about-us layout,
 * drawer click listeners and a right-side drawer. It then fills the WebView with the help asset
 * read as UTF-8 text. The back button only finishes this activity.
 */
package com.cymetra.haj.android.activities;

import android.view.Gravity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetra.haj.android.NavigationDrawer_bodyClickListener;
import com.cymetra.haj.android.NavigationDrawer_headerClickListener;
import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/** The help page: the drawer around the html asset htmlHelp.html. */
public class Activity_help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils utils = new Utils(this);
        utils.setContentViewWithNavigation(this, R.layout.activity_about_us, new NavigationDrawer_bodyClickListener(this, this),
                new NavigationDrawer_headerClickListener(this), R.layout.navigation_header, Gravity.RIGHT, R.id.imagebutton_navigation, R.raw.navigation);
        findViewById(R.id.imagebutton_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webview);
        // With a null base URL the page loads as about:blank; if the asset cannot be read,
        // readFileContent returns an empty string and the view shows nothing.
        webView.loadDataWithBaseURL(null, utils.readFileContent("htmlHelp.html"), "text/html", "utf-8", null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
