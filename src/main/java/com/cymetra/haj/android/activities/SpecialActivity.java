/*
 * Shows a server page in a WebView, addressed by the signed-in user's MeliCode and a value from
 * MD5Hash.GET_PUBLIC_HASH of it, with a back button that closes the screen.
 */
package com.cymetra.haj.android.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetra.haj.android.R;
import com.cymetra.haj.android.crypto.MD5Hash;
import com.cymetra.haj.android.database.SchemaHelper;
import com.cymetra.haj.android.database.SignedUser;
import com.cymetra.haj.android.util.Constants;

/** The special page that the server opened to this user (GetSpecialPermission): a web page of the older API. */
public class SpecialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.imagebutton_back).setOnClickListener(v -> finish());
        WebView web = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing URLs
        // to another app.
        web.setWebViewClient(new WebViewClient());
        SignedUser user = new SchemaHelper(this).getCurrentUser();
        // With nobody signed in, the page is still requested, with an empty pid.
        String pid = user == null ? "" : user.MeliCode;
        // Only the pid is URI-encoded; the hash is taken from the raw pid before encoding.
        web.loadUrl(Constants.DYNAMIC_IP(this) + Constants.SPECIAL + "?pid=" + android.net.Uri.encode(pid)
                + "&hash=" + new MD5Hash().GET_PUBLIC_HASH(pid));
    }
}
