/*
 * Shows a radio web page inside a WebView, framed by the shared toolbar, a back button and a
 * right-side navigation drawer. onCreate first applies the stored language and builds this frame.
 * It then configures the WebView, starts loading the address held in Variable's API_Radio, and
 * shows a loading view that the WebView client hides when the page finishes. Fonts come from the
 * Calligraphy wrapper installed in attachBaseContext, and back clicks reach the activity's own
 * onClick.
 */
package com.cymetra.haj.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.Utils;
import com.cymetra.haj.android.database.Variable;
import com.cymetra.haj.android.fragments.Fragment_NavigationDrawer;
import com.cymetra.haj.android.util.ActionHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class activity_radio extends AppCompatActivity implements View.OnClickListener {
    Activity activity;
    Context context;
    SharedPreferences sp;
    Utils utils;
    TextView pageTitle;
    ImageButton back, navigation;
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        sp = getSharedPreferences("user", MODE_PRIVATE);
        utils = new Utils(context);
        // The language is applied before setContentView, falling back to "fa" when no value is
        // stored under "language".
        utils.setLocal(sp.getString("language", "fa"));

        setContentView(R.layout.activity_radio);
        // activity is set here because the loading helpers and the WebView callback below use it.
        activity = this;

        back = findViewById(R.id.imageButton_back);
        back.setOnClickListener(this);

        pageTitle = findViewById(R.id.textview_pageTitle);

        // set toolbar
        Toolbar toolbar = findViewById(R.id.navigation_action);
        toolbar.setTitle("");
        pageTitle.setText(R.string.fragment_home_radio);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawerLayout);
        navigation = findViewById(R.id.imagebutton_navigation);

        Fragment_NavigationDrawer fragment_navigationDrawer = (Fragment_NavigationDrawer)
                getSupportFragmentManager().findFragmentById(R.id.navigationDrawer);

        fragment_navigationDrawer.setUp(
                (DrawerLayout) findViewById(R.id.drawerLayout),
                toolbar,
                sp);

        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        // Any exception while setting up the WebView is printed and closes the activity, so a
        // failed setup ends the screen instead of leaving it half built.
        try {

            WebView SupportWebView = findViewById(R.id.SupportWebView);

            // Scripts, DOM storage, content and file access are turned on and zoom is turned off,
            // so scripts on the page can run and store data.
            SupportWebView.getSettings().setJavaScriptEnabled(true);
            SupportWebView.getSettings().setAllowContentAccess(true);
            SupportWebView.getSettings().setAllowFileAccess(true);
            SupportWebView.getSettings().setDomStorageEnabled(true);
            SupportWebView.getSettings().setLoadsImagesAutomatically(true);
            SupportWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            SupportWebView.getSettings().setSupportZoom(false);

            // The cache is cleared with disk files included, so each visit fetches the page anew.
            SupportWebView.clearCache(true);
            SupportWebView.loadUrl(new Variable().API_Radio);
            // The loading view is shown right after the request starts and stays until
            // onPageFinished below hides it.
            ActionHelper.showLoading(activity, R.id.loading, null);

            SupportWebView.setWebViewClient(new WebViewClient() {

                @SuppressWarnings("deprecation")
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                // Returning the base result leaves link handling to the WebView itself, so
                // followed links open inside this screen rather than in a separate browser.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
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

    /**
     * Only the back button is registered with this listener, so only its id is checked.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imageButton_back)
            finish();
    }

    /**
     * Wrapping the base context lets the Calligraphy library apply its font settings to the views
     * this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
