/*
 * Shows a poll web page inside a screen with a navigation drawer. onCreate builds the layout and
 * back button, can alert the user with the default notification sound and a three-second
 * vibration, and then loads the poll URL into a WebView with the decrypted user id added as the
 * pid query parameter. A waiting dialog stays up until the page finishes or fails, and any
 * exception during setup is logged and closes the screen.
 */
package com.cymetra.haj.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetra.haj.android.crypto.AES;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity_poll extends AppCompatActivity implements View.OnClickListener {

    com.telrovio.library.Utils mUtils;
    Activity activity;
    ImageButton vBack;
    Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUtils = new com.telrovio.library.Utils(this);
        utils = new Utils(this);

        // The drawer opens from the right; the two listener objects handle clicks on its body and
        // header, and the layout and raw resources are passed through to the library.
        mUtils.setContentViewWithNavigation(this, R.layout.activity_poll
                , new NavigationDrawer_bodyClickListener(this, this)
                , new NavigationDrawer_headerClickListener(this)
                , R.layout.navigation_header
                , Gravity.RIGHT
                , R.id.imagebutton_navigation
                , R.raw.navigation);

        vBack = findViewById(R.id.ib_back);
        vBack.setOnClickListener(this);

        WebView mWebView;

        try {

            // Only the presence of the alert extra is checked, not its value; any intent that
            // carries it makes the screen ring and vibrate before loading.
            if (getIntent().hasExtra("alert")) {

                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                ringtone.play();

                // VibrationEffect exists only from API 26, so older devices use the duration-only
                // vibrate call; both paths vibrate for 3000 ms.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                    vibrator.vibrate(VibrationEffect.createOneShot(3000L, VibrationEffect.DEFAULT_AMPLITUDE));
                else
                    vibrator.vibrate(3000L);
            }

            mWebView = findViewById(R.id.poll);

            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setSupportZoom(false);
            // Passing true also clears disk-cached files, so each visit fetches the poll page
            // again.
            mWebView.clearCache(true);

            SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
            // The stored id is encrypted and is decrypted with the fixed key and IV before it goes
            // into the URL.
            String _id = sp.getString("id", "");

            String newId = AES.decrypt(com.cymetra.haj.android.util.Constants.AES_KEY,
                    com.cymetra.haj.android.util.Constants.AES_IV,
                    _id);

            // A saved pollUrl preference overrides the default, which is the baseWebUrl preference
            // plus the poll path; a decrypted id of 42 makes the request end in ?pid=42.
            mWebView.loadUrl(sp.getString("pollUrl", com.cymetra.haj.android.Constants.getWebUrl(this, com.cymetra.haj.android.Constants.APIS.POLL)) + "?pid=" + newId);
            com.telrovio.library.Module_dialogWaiting dialogWaiting = mUtils.module_waitingDialog(getSupportFragmentManager());

            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    try {
                        // Any exception from dismiss is ignored, so this page callback never
                        // throws.
                        dialogWaiting.dismiss();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    try {
                        dialogWaiting.dismiss();
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {
            // Any setup failure, decryption included, ends the activity.
            e.printStackTrace();
            finish();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener, and it closes the
        // screen.
        if (v.getId() == R.id.ib_back)
            finish();
    }
}
