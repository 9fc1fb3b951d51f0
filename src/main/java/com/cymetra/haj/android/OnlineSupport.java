/*
 * Shows the online support page in a WebView inside a screen with a toolbar and a back button.
 * onCreate reads the stored user id, derives a token from it, and loads the support web address
 * with the token, hash and app version as query parameters. A loading indicator is shown after the
 * load starts and hidden when the page finishes. Any failure while setting up the WebView closes
 * the screen.
 */
package com.cymetra.haj.android;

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

import com.cymetra.haj.android.crypto.AES;
import com.cymetra.haj.android.util.ActionHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OnlineSupport extends AppCompatActivity implements View.OnClickListener {
    DrawerLayout drawerLayout;
    Context context;
    Utils utils;
    TextView pageTitle;
    ImageButton back;
    ImageButton navigation;
    Activity activity;
    SharedPreferences sp;

    String token;
    String hash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        utils = new Utils(context);
        try {
            // With no saved id the literal "unknown" is used. If decryption throws, token stays
            // null and the query below contains "token=null", since Java string concatenation
            // writes null that way.
            String id = sp.getString("id", "unknown");
            token = AES.decrypt(".android.com/DEV", "Http://googlecom", id);
            // hash carries the stored id as it is, without decryption.
            hash = id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_online_support);
        activity = this;

        back = findViewById(R.id.imageButton_back);
        back.setOnClickListener(this);

        pageTitle = findViewById(R.id.textview_pageTitle);

        Toolbar toolbar = findViewById(R.id.navigation_action);
        toolbar.setTitle("");
        pageTitle.setText(R.string.support_activity);
        setSupportActionBar(toolbar);

        try {
            WebView supportWebView = findViewById(R.id.SupportWebView);

            // JavaScript, DOM storage and automatically opened windows are enabled for the page's
            // scripts; clearCache(true) also removes the disk cache, so each visit fetches the
            // page fresh.
            supportWebView.getSettings().setJavaScriptEnabled(true);
            supportWebView.getSettings().setAllowContentAccess(true);
            supportWebView.getSettings().setAllowFileAccess(true);
            supportWebView.getSettings().setDomStorageEnabled(true);
            supportWebView.getSettings().setLoadsImagesAutomatically(true);
            supportWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            supportWebView.getSettings().setSupportZoom(false);
            supportWebView.clearCache(true);

            // For example, token "T", id "H" and version code 15 give "?token=T&hash=H&ver=15"; if
            // the version lookup throws, the "&ver=" part is left out. The values are appended
            // without URL encoding.
            String earguments = "?token=" + token;
            earguments += "&hash=" + hash;
            try {
                earguments += "&ver=" + com.cymetra.haj.android.util.Constants.CURRENT_VERSION_CODE(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            supportWebView.loadUrl(Constants.getWebUrl(this, Constants.APIS.SUPPORT) + earguments);

            ActionHelper.showLoading(activity, R.id.loading, null);

            supportWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning the default result keeps link navigation inside this WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Hides the indicator that was shown after loadUrl.
                    ActionHelper.hideLoading(activity, R.id.loading, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButton_back:
                finish();
                break;
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its configured fonts to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
